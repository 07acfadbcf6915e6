/*
 * Opens the terms-of-use page by building a URL from a fixed address plus the fragment's appState
 * query string. It hands that URL, with the termsofuse title, to MainActivity.openDeepLink along
 * with the activity's support fragment manager.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;

class TermsClickListener implements View.OnClickListener {

    final SettingsFragment settings;

    TermsClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            String title = settings.getString(R.string.termsofuse);
            // A null appState makes this throw, and the catch below then silently skips opening the
            // page.
            String url = "http://app-host.example/openurl/http://app-host.example/terms.php" + settings.appState.buildQueryString();
            // Passed as false for openDeepLink's last parameter; what that flag changes is decided
            // inside openDeepLink.
            boolean isClickable = false;

            MainActivity.openDeepLink(url, title, settings.getActivity().getSupportFragmentManager(), isClickable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
