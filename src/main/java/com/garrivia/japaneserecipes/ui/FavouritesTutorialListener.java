/*
 * FavouritesTutorialListener opens the favourites tutorial when its view is clicked. It shows a
 * WebViewFragment for a fixed URL and title through MainActivity.showFragment, using the grid
 * fragment's activity's fragment manager. It then records an analytics event under "Tutorials".
 */
package com.garrivia.japaneserecipes.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.OtherFragments.WebViewFragment;
import com.garrivia.japaneserecipes.helpers.AppState;

class FavouritesTutorialListener implements View.OnClickListener {
    final GridFragment fragment;

    FavouritesTutorialListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        try {
            String title = "Tutorial";
            String url = "http://walkthrough.example/stories/favourites-walkthrough";

            Fragment newFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            newFragment.setArguments(bundle);
            bundle.putBoolean("params", true);
            bundle.putString("title", title);
            MainActivity.showFragment(newFragment, title, fragment.getActivity().getSupportFragmentManager(), false);

            // This runs only if showFragment returned normally, so the event is not recorded when
            // opening fails.
            AppState.trackEvent("Tutorials", "Favs tutorials webview opened", AppState.language, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
