/*
 * Closes the meal-planner options dialog and opens the planned recipe in a RecipeFragment inside
 * frame_container. It uses the hosting MainActivity's fragment manager and turns the drawer
 * indicator back on.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.ui.RecipeFragment;

/**
 * Opens the recipe for this row, built from recipeCodes[recipeIndex] used as the recipe code
 * alone.
 */
class OpenPlanRecipeClickListener implements View.OnClickListener {
    final MealPlannerItemClickListener parentListener;
    final Dialog dialog;

    OpenPlanRecipeClickListener(MealPlannerItemClickListener itemClickListener, Dialog dialog) {
        this.parentListener = itemClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Placed outside the try, so the dialog closes even when opening the recipe fails.
        this.dialog.dismiss();
        try {
            // The adapter's context must be a MainActivity; any other context throws here and is
            // only logged.
            FragmentTransaction transaction = ((MainActivity) this.parentListener.adapter.getContext()).getSupportFragmentManager().beginTransaction();
            Fragment recipeFragment = new RecipeFragment();
            try {
                // Set before replace so the fade applies; a failure here does not block the
                // transaction.
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            Recipe recipe = new Recipe();
            // Only the code is set, so every other Recipe field keeps its default value.
            recipe.setRecipeCode(this.parentListener.adapter.recipeCodes[this.parentListener.recipeIndex]);
            bundle.putSerializable("recipe", recipe);
            recipeFragment.setArguments(bundle);
            // Skipped when MainActivity has no drawer toggle.
            if (((MainActivity) this.parentListener.adapter.getContext()).getDrawerToggle() != null) {
                ((MainActivity) this.parentListener.adapter.getContext()).getDrawerToggle().setDrawerIndicatorEnabled(true);
            }
            transaction.replace(R.id.frame_container, recipeFragment);
            // The back-stack entry is named by the same recipe code that was passed to the
            // fragment.
            transaction.addToBackStack(this.parentListener.adapter.recipeCodes[this.parentListener.recipeIndex]);
            transaction.commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
