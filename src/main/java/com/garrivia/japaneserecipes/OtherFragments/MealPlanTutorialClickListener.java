/*
 * Opens the meal-planner tutorial in a WebViewFragment through MainActivity.showFragment when the
 * empty-hint chip is tapped. It passes url, "params" and "title" arguments, then logs a tutorial
 * event. Any failure, such as the fragment having no activity, is printed and ignored.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

class MealPlanTutorialClickListener implements View.OnClickListener {
    final MealPlannerFragment fragment;

    MealPlanTutorialClickListener(MealPlannerFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        try {
            Fragment newFragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("url", "http://cookbook.example/stories/meal-planner-walkthrough");
            newFragment.setArguments(args);
            args.putBoolean("params", true);
            args.putString("title", "Tutorial");
            MainActivity.showFragment(newFragment, "Tutorial", fragment.getActivity().getSupportFragmentManager(), false);
            AppState.trackEvent("Tutorials", "Mealplan tutorials webview opened", AppState.language, false);
        } catch (Exception unimportant) {
            unimportant.printStackTrace();
        }
    }
}
