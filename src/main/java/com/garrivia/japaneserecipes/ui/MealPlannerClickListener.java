package com.garrivia.japaneserecipes.ui;

import android.support.v4.app.aq;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.OtherFragments.MealPlannerFragment;
import com.garrivia.japaneserecipes.R;

/**
 * Swaps in the meal planner fragment and adds the swap to the back stack.
 */
final class MealPlannerClickListener implements View.OnClickListener {
    final RecipeFragment fragment;

    MealPlannerClickListener(RecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Runs outside a try block; a missing activity throws straight out of the click.
        aq transaction = fragment.getActivity().getSupportFragmentManager().a();
        MealPlannerFragment fragment2 = new MealPlannerFragment();
        try {
            transaction.a(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transaction.b(R.id.frame_container, fragment2);
        // The back stack entry is named with the meal planner title.
        transaction.a(fragment.getString(R.string.mealplanner_title));
        transaction.b();
        // The title is set only when this call returns non-null.
        if (((MainActivity) fragment.getActivity()).b() != null) {
            ((MainActivity) fragment.getActivity()).b().a(true);
            fragment.getActivity().setTitle(fragment.getString(R.string.mealplanner_title));
        }

    }
}
