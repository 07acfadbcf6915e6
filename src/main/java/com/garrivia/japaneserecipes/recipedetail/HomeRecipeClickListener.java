/*
 * Opens a recipe tapped on the home screen. A recipe code containing the site's domain string is
 * passed to MainActivity.openDeepLink with the default title; otherwise a RecipeFragment carrying
 * the Recipe replaces frame_container. An analytics event follows in its own try, so it is sent
 * even when navigation fails.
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

class HomeRecipeClickListener implements View.OnClickListener {
    final HomeAdapter adapter;
    final ArrayList<Recipe> recipes;
    /**
     * Index into recipes, the list the tapped row was built from; the same index appears in the
     * event action.
     */
    final int position;

    HomeRecipeClickListener(HomeAdapter adapter, ArrayList<Recipe> list, int position) {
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
                    // Set before replace so the fade applies to it; a failure is logged and
                    // ignored.
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                // The whole Recipe object goes under the recipe key, not just its code.
                bundle.putSerializable("recipe", this.recipes.get(this.position));
                recipeFragment.setArguments(bundle);
                transaction.replace(R.id.frame_container, recipeFragment);
                // The back-stack entry is named by the recipe's name, so going back returns to
                // this screen.
                transaction.addToBackStack(this.recipes.get(this.position).getRecipeName());
                transaction.commit();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // The action names the list index, so position 2 gives Recipe from home category #2;
            // the label is name #code.
            AppState.trackEvent("Home Page Interactions", "Recipe from home category #" + this.position, this.recipes.get(this.position).getRecipeName() + " #" + this.recipes.get(this.position).getRecipeCode(), false);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
