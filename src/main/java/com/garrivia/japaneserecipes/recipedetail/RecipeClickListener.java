/*
 * Handles a tap on a recipe card by putting a RecipeFragment for the recipe at the stored index in
 * place of the frame container, with a back stack entry. A second, separate step may show an
 * interstitial ad after the navigation.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.ui.RecipeFragment;

class RecipeClickListener implements View.OnClickListener {
    final RecipeGridAdapter adapter;
    final int position;

    RecipeClickListener(RecipeGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            RecipeFragment recipeFragment = new RecipeFragment();
            FragmentTransaction ft = this.adapter.fragmentManager.beginTransaction();
            try {
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle extras = new Bundle();
            Recipe curRecipe = this.adapter.recipes.get(this.position);
            // recipes.get returns the object held in the adapter's list, so the "forks" type set
            // here stays on that recipe after the click.
            if (this.adapter.mode != null && this.adapter.mode.equals("forks")) {
                curRecipe.setType("forks");
            }
            extras.putSerializable("recipe", curRecipe);
            recipeFragment.setArguments(extras);
            ft.replace(R.id.frame_container, recipeFragment);
            // The back stack entry is named after getRecipeName, the same value the grid shows as the
            // card's title.
            ft.addToBackStack(this.adapter.recipes.get(this.position).getRecipeName());
            ft.commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // This runs in its own try block. An ad error cannot undo the navigation already
        // committed, and a navigation error does not stop this step.
        try {
            // The first pick from search results shows an interstitial once and resets the ad counters
            if (!AppState.cookbookPremium && this.adapter.mode != null && this.adapter.mode.equals("search") && !this.adapter.searchHandled) {
                // The flag lives on the adapter, so later picks from the same search results skip
                // the ad.
                this.adapter.searchHandled = true;
                this.adapter.activity.showInterstitialOrLoad();
                MainActivity.secondaryAdCounter = 0;
                MainActivity.primaryAdCounter = 0;
            }
        } catch (Exception e22) {
            e22.printStackTrace();
        }
    }
}
