/*
 * ForksTutorialListener starts the Tutorial_Slider activity from the grid fragment and then
 * records an analytics event. If the activity cannot be started, the event is skipped and the
 * error is only logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.Intent;
import android.view.View;

import com.garrivia.japaneserecipes.OtherFragments.Tutorial_Slider;
import com.garrivia.japaneserecipes.helpers.AppState;

class ForksTutorialListener implements View.OnClickListener {
    final GridFragment fragment;

    ForksTutorialListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        try {
            Intent intent = new Intent(fragment.getActivity(), Tutorial_Slider.class);
            fragment.startActivity(intent);
            AppState.trackEvent("Tutorials", "Forks tutorials opened from forks page", AppState.language, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
