/*
 * Opens a home-screen recipe card. A code containing the site's domain string goes to
 * MainActivity.openDeepLink with the default title; any other code becomes a RecipeFragment in
 * frame_container, with a back-stack entry named after the recipe. A separately guarded analytics
 * event follows.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.ui.RecipeFragment;

import java.util.ArrayList;

/**
 * Same behaviour as HomeRecipeClickListener; HomeAdapter sets it on the fourth card of a category
 * row. Keep the two in step when changing either.
 */
class HomeRecipeTileClickListener implements View.OnClickListener {
    final HomeAdapter adapter;
    final ArrayList<Recipe> recipes;
    /**
     * Index into recipes for the tapped card; an index past the end throws inside each try and is
     * only logged.
     */
    final int position;

    HomeRecipeTileClickListener(HomeAdapter adapter, ArrayList<Recipe> list, int position) {
        this.adapter = adapter;
        this.recipes = list;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            if (this.recipes.get(this.position).getRecipeCode().contains("thecookbk.com")) {
                MainActivity.openDeepLink(this.recipes.get(this.position).getRecipeCode(), AppState.defaultTitle, this.adapter.fragmentManager, false);
            } else {
                FragmentTransaction transaction = this.adapter.fragmentManager.beginTransaction();
                Fragment recipeFragment = new RecipeFragment();
                try {
                    // This must come before replace to animate it; its own try lets navigation go
                    // ahead if it fails.
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                // The full Recipe object is serialized under the recipe key.
                bundle.putSerializable("recipe", this.recipes.get(this.position));
                recipeFragment.setArguments(bundle);
                transaction.replace(R.id.frame_container, recipeFragment);
                transaction.addToBackStack(this.recipes.get(this.position).getRecipeName());
                transaction.commit();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // Tracking runs even when navigation threw; for position 0 the action reads Recipe
            // from home category #0 and the label reads name #code.
            AppState.trackEvent("Home Page Interactions", "Recipe from home category #" + this.position, this.recipes.get(this.position).getRecipeName() + " #" + this.recipes.get(this.position).getRecipeCode(), false);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
