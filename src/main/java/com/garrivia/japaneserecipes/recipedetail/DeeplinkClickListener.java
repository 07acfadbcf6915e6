package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;

/**
 * Follows the deep link stored under "deeplink" in the recipe's raw JSON.
 */
class DeeplinkClickListener implements View.OnClickListener {
    final RecipeDetailAdapter fragment;

    DeeplinkClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        this.fragment = recipeDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        try {
            // A missing key makes getString throw, and that is only logged, so the tap does
            // nothing.
            if (this.fragment.recipe.getRawJson().getString("deeplink") != null) {
                MainActivity.openDeepLink(this.fragment.recipe.getRawJson().getString("deeplink"), "", this.fragment.fragmentManager, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
