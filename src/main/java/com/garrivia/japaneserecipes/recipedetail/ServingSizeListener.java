/*
 * Records the serving-size click with AppState's tracker and Flurry; any exception is logged and
 * swallowed.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.helpers.AppState;

class ServingSizeListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    ServingSizeListener(RecipeDetailAdapter recipeScreen) {
        this.recipeScreen = recipeScreen;
    }

    @Override
    public void onClick(View v) {
        try {
            AppState.trackEvent("Recipe interactions", "Serving Size Button",
                    recipeScreen.recipe.getDuration() + " #" + recipeScreen.recipe.getRecipeCode(), false);
            FlurryAgent.logEvent("Serving Size Button");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
