/*
 * Handles the settings login row by asking MainActivity to show its login dialog, then records the
 * tap with AppState.trackEvent (language and SIM country as the label) and a Flurry event.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

class LoginClickListener implements View.OnClickListener {

    final SettingsFragment settings;

    LoginClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            ((MainActivity) settings.getActivity()).showLoginDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Separate try blocks let the analytics calls run even if showing the dialog fails; the
        // Flurry call sits outside both.
        try {
            AppState.trackEvent("Settings", "Login from settings", "Language- " + AppState.language + " Country- " + AppState.simCountry, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FlurryAgent.logEvent("Log in from Settings");
    }
}
