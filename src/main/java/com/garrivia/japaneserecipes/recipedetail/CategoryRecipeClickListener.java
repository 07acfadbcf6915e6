/*
 * Opens the recipe at one fixed index of a category's recipe list when its home-screen card is
 * tapped, then logs an analytics event. HomeAdapter creates one instance for the first card of
 * each category row, with index 0. A recipe code containing the site host string goes to
 * MainActivity.openDeepLink; any other recipe is shown by swapping a RecipeFragment into
 * R.id.frame_container.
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

class CategoryRecipeClickListener implements View.OnClickListener{
    final HomeAdapter adapter;
    /**
     * The list is the category's own recipe list held by reference, so the recipe is looked up
     * again at click time rather than captured at bind time.
     */
    final ArrayList<Recipe> recipes;
    /**
     * Index into recipes; if the list has fewer than position+1 entries, get throws
     * IndexOutOfBoundsException, which is caught and the tap does nothing.
     */
    final int position;

    CategoryRecipeClickListener(HomeAdapter adapter, ArrayList<Recipe> recipes, int position){
        this.adapter = adapter;
        this.recipes = recipes;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try{
            // A recipe code holding the site host is opened as a deep link titled with
            // AppState.recipeTitle rather than this recipe's name.
            if(recipes.get(position).getRecipeCode().contains("recipesite.example")){
                MainActivity.openDeepLink(recipes.get(position).getRecipeCode(), AppState.recipeTitle, adapter.fragmentManager, false);
            }else {
                FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
                Fragment recipeFragment = new RecipeFragment();
                // A failure to set the fade animations is logged and the transaction proceeds
                // without them.
                try {
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle data = new Bundle();
                // The Recipe object itself is put into the Bundle under "recipe", so it must be
                // Serializable.
                data.putSerializable("recipe", recipes.get(position));
                recipeFragment.setArguments(data);
                transaction.replace(R.id.frame_container, recipeFragment);
                // The back-stack entry is named after the recipe, so Back returns to the home
                // list.
                transaction.addToBackStack(recipes.get(position).getRecipeName());
                // commit throws IllegalStateException once the activity state is saved; the outer
                // catch logs it and only the tracking below still runs.
                transaction.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // The action text carries the index, so a tap on card 0 logs "Recipe from home
            // category #0" with the label "<recipe name> #<recipe code>".
            AppState.trackEvent("Home Page Interactions", "Recipe from home category #"+position, recipes.get(position).getRecipeName()+ " #"+recipes.get(position).getRecipeCode(), false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
