/*
 * Flips the push-notification setting held in SettingsFragment.pushEnabled on each click. It
 * rewrites the ON/OFF label, starts a PushToggleTask to send the new state to the server, stores
 * it under push_toggle in the fragment's SharedPreferences and logs analytics. The fragment's
 * prefs and pushEnabled must already be set by onCreateView, since the click reads and unboxes
 * them.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

class PushToggleClickListener implements View.OnClickListener {

    final SettingsFragment settings;
    /**
     * Label beside the push row, passed in so the listener can rewrite its text to match the new
     * state.
     */
    final TextView label;

    PushToggleClickListener(SettingsFragment settings, TextView label) {
        this.settings = settings;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        try {
            if (settings.pushEnabled) {
                settings.pushEnabled = false;
                label.setText("OFF");
                // PushToggleTask is a non-static inner class of the fragment, so it is created
                // through settings.new.
                settings.new PushToggleTask(false).execute();
                settings.prefs.edit().putBoolean("push_toggle", false).apply();

                Map<String, String> stateParams = new HashMap<>();
                stateParams.put("state", "OFF");

                try {
                    AppState.trackEvent("Settings", "Push notifications turned OFF", "Language- " + AppState.language + " Country- " + AppState.simCountry, false);
                    FlurryAgent.logEvent("Push turn off Settings", stateParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                settings.pushEnabled = true;
                label.setText("ON");
                settings.new PushToggleTask(true).execute();
                settings.prefs.edit().putBoolean("push_toggle", true).apply();

                try {
                    AppState.trackEvent("Settings", "Push notifications turned back ON", "Language- " + AppState.language + " Country- " + AppState.simCountry, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Map<String, String> stateParams = new HashMap<>();
                stateParams.put("state", "ON");

                FlurryAgent.logEvent("Push turn off Settings", stateParams);

            }

            // Reloads the field from preferences; apply() updates the in-memory values at once, so
            // this reads back the value just written, falling back to true if the key is absent.
            settings.pushEnabled = settings.prefs.getBoolean("push_toggle", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
