/*
 * Opens the meal-plan screen for the current recipe, or the login dialog when no user is logged
 * in.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.OtherFragments.MealPlanFragment;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class MealPlanClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter adapter;

    MealPlanClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        // The login path casts adapter.context to MainActivity outside any try block, so any other
        // context makes onClick throw.
        if (!AppState.loggedIn) {
            ((MainActivity) adapter.context).showLoginDialog();

        } else {
            try {
                FragmentTransaction trx = adapter.fragmentManager.beginTransaction();
                MealPlanFragment mContent = new MealPlanFragment();
                Bundle args = new Bundle();
                // MealPlanFragment receives the recipe under the "recipe" key, which requires the
                // recipe type to be Serializable.
                args.putSerializable("recipe", adapter.recipe);
                mContent.setArguments(args);
                try {
                    // Animation failures are caught on their own so the transaction still commits.
                    trx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                trx.replace(R.id.frame_container, mContent);
                // The back-stack entry lets Back return to the content the fragment replaced.
                trx.addToBackStack(AppState.mealPlanTag);
                trx.commit();
                try {
                    AppState.trackEvent("Recipe interactions", "Meal Plan opened", adapter.recipe.getRecipeName() + " #" + adapter.recipe.getRecipeCode(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
