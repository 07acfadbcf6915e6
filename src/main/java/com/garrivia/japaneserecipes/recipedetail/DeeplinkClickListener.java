/*
 * Opens the current recipe's deeplink value, read from its raw JSON, through
 * MainActivity.openDeepLink with an empty second argument.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;

class DeeplinkClickListener implements View.OnClickListener {
    final RecipeDetailAdapter adapter;

    DeeplinkClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        this.adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        try {
            // getString throws when the deeplink key is absent, so for such a recipe the tap only
            // logs the error.
            if (this.adapter.recipe.getRawJson().getString("deeplink") != null) {
                MainActivity.openDeepLink(this.adapter.recipe.getRawJson().getString("deeplink"), "", this.adapter.fragmentManager, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
