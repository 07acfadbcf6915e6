/*
 * Opens a recipe from a shopping list title row. It closes the options dialog and builds a Recipe
 * holding only the row's flag as code and its text as name. It then swaps a RecipeFragment into
 * the main container and adds a back stack entry named after the recipe. The host activity is cast
 * to MainActivity.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;

class ViewRecipeClickListener implements View.OnClickListener {
    final RecipeOptionsClickListener parent;
    final Dialog dialog;

    ViewRecipeClickListener(RecipeOptionsClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // The dialog is closed first, so it is gone even if a later step throws.
            dialog.cancel();
            final FragmentTransaction transaction = parent.adapter.owner
                    .getActivity().getSupportFragmentManager().beginTransaction();
            final Fragment fragment = new RecipeFragment();
            try{
                transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
            }catch(Exception e){
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            Recipe recipe = new Recipe();
            // The rowFlags value at the title row is the recipe code, the same value the delete
            // flows pass to syncItem.
            recipe.setRecipeCode(parent.adapter.owner.rowFlags.get(parent.position));

            recipe.setRecipeName(parent.adapter.owner.rowTexts.get(parent.position));
            bundle.putSerializable("recipe", recipe);
            fragment.setArguments(bundle);
            // The cast assumes the host is MainActivity; a null toggle is skipped, otherwise the
            // drawer indicator is turned on.
            if(((MainActivity) parent.adapter.owner.getActivity()).getDrawerToggle()!=null){
                ((MainActivity) parent.adapter.owner.getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
            }

            try {
                AppState
                        .trackEvent(
                                "ShoppingList",
                                "Shopping list view recipe",
                                "Language- " + AppState.language
                                        + " Country- "
                                        + AppState.simCountry,
                                false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            transaction
                    .replace(R.id.frame_container, fragment);
            // Pressing Back pops this entry and brings back the shopping list.
            transaction.addToBackStack(parent.adapter.owner.rowTexts.get(parent.position));
            transaction.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
