package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;

/**
 * Opens the privacy policy screen from the settings row.
 */
class PrivacyPolicyClickListener implements View.OnClickListener {

    final SettingsFragment settings;

    PrivacyPolicyClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            // A tap after the settings fragment is detached throws on getActivity() and is
            // ignored.
            MainActivity.showFragment(new PrivacyFragment(), "Privacy", settings.getActivity().getSupportFragmentManager(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
