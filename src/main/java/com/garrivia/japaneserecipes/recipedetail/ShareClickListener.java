/*
 * Shares the current detail recipe through RecipeDetailAdapter.shareRecipe, then records the tap
 * in two analytics blocks. The blocks are guarded separately, so a failure in one still lets the
 * other run.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

class ShareClickListener implements View.OnClickListener {
    final RecipeDetailAdapter adapter;

    ShareClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        this.adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        // Called outside any try, so an exception here skips both analytics blocks.
        this.adapter.shareRecipe();
        try {
            AppState.trackEvent("Recipe interactions", "Recipe share invoked", "Middle share Button", false);
            FlurryAgent.logEvent("Share Middle Button");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The context is cast to MainActivity to reach its Firebase analytics instance; the
            // item id is the recipe name.
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "recipe");
            bundle.putString("item_id", this.adapter.recipe.getRecipeName());
            ((MainActivity) this.adapter.context).firebaseAnalytics.logEvent("share", bundle);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
