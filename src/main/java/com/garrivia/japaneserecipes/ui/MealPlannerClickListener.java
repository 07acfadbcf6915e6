/*
 * Replaces the fragment in frame_container with a new MealPlannerFragment using fade animations,
 * adds the change to the back stack under the meal planner title, and turns on the action bar's Up
 * arrow and sets the title.
 */
package com.garrivia.japaneserecipes.ui;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.OtherFragments.MealPlannerFragment;
import com.garrivia.japaneserecipes.R;

final class MealPlannerClickListener implements View.OnClickListener {
    final RecipeFragment fragment;

    MealPlannerClickListener(RecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        MealPlannerFragment mealPlannerFragment = new MealPlannerFragment();
        try {
            // If setting the animations fails, the error is printed and the transaction continues
            // without them.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transaction.replace(R.id.frame_container, mealPlannerFragment);
        transaction.addToBackStack(fragment.getString(R.string.mealplanner_title));
        transaction.commit();
        // The host activity is cast to MainActivity; the Up arrow and the title change only when
        // it has a support action bar.
        if (((MainActivity) fragment.getActivity()).getSupportActionBar() != null) {
            ((MainActivity) fragment.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            fragment.getActivity().setTitle(fragment.getString(R.string.mealplanner_title));
        }

    }
}
