/*
 * Click listener whose onClick has an empty body; it keeps a reference to MealPlanFragment, and
 * attaching it gives a view a click handler with no effect.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final MealPlanFragment fragment;

    NoOpClickListener(MealPlanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
