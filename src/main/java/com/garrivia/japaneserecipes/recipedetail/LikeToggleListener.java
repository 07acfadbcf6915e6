/*
 * Toggles the like state of the selected item. A flag of "0" calls likeRecipe, "1" calls
 * unlikeRecipe, and any other value does nothing.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

class LikeToggleListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    LikeToggleListener(RecipeDetailAdapter recipeScreen) {
        this.recipeScreen = recipeScreen;
    }

    @Override
    public void onClick(View v) {
        try {
            // Refreshes the base count from the string array at selectedIndex first; a non-numeric
            // entry keeps the previous likeCountBase.
            recipeScreen.likeCountBase = Integer.parseInt(recipeScreen.likeCounts[recipeScreen.selectedIndex]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (recipeScreen.likeFlags[recipeScreen.selectedIndex].equals("0")) {
            recipeScreen.likeRecipe();
        } else if (recipeScreen.likeFlags[recipeScreen.selectedIndex].equals("1")) {
            recipeScreen.unlikeRecipe();
        }
    }
}
