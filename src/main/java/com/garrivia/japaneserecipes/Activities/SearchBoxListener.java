/*
 * Connects the persistent search box to MainActivity, reached through the SearchHistoryLoader's
 * mainActivity field. Opening the box sets searchActive, dismisses any tutorial overlay, hides the
 * voice button and warns when offline. Closing resets searchActive and searchVisible, and a
 * submitted term goes to performSearch.
 */
package com.garrivia.japaneserecipes.Activities;

import android.view.View;

import com.quinny898.library.persistentsearch.SearchBox;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class SearchBoxListener implements SearchBox.SearchListener {
    private final MainActivity.SearchHistoryLoader host;
    SearchBoxListener(MainActivity.SearchHistoryLoader host) {
        this.host = host;
    }
    @Override
    public void onSearchOpened() {
        //Open search
        this.host.mainActivity.searchActive = true;
        // Each step has its own try, so a failure such as a null voiceFab does not skip the later
        // steps.
        try {
            if (this.host.mainActivity.tutorialOverlay != null) {
                this.host.mainActivity.tutorialOverlay.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            host.mainActivity.voiceFab.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The box still opens offline; the snackbar only tells the user that searching needs a
            // connection.
            if (!AppState.isNetworkConnected(this.host.mainActivity, true)) {
                host.mainActivity.showSnackbar(this.host.mainActivity.getString(R.string.go_online_to_search), false, null, null, null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchClosed() {
        //Close search
        this.host.mainActivity.searchActive = false;
        this.host.mainActivity.searchVisible = false;
    }

    @Override
    public void onSearchTermChanged() {
        //React to search term changes
    }

    @Override
    public void onSearch(String searchTerm) {
        // Exceptions from performSearch are printed and the box stays as it is.
        try {
            this.host.mainActivity.performSearch(searchTerm, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSearchCleared() {
        //Called when the clear button is clicked
    }
}
