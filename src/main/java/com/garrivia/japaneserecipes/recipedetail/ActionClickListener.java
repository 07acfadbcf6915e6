package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

/**
 * Dismisses the showcase overlay when the user taps its action.
 */
class ActionClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter recipe;

    ActionClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        recipe = recipeDetailAdapter;
    }

    @Override
    public void onClick(View v) {
        try {
            try {
                // The overlay may not exist, so null is checked before use.
                if (recipe.showcaseView != null) {
                    recipe.showcaseView.cleanUp();
                }
                // With the tip gone, the rows held back while it showed are bound again.
                recipe.tipShown = false;
                recipe.notifyDataSetChanged();
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
