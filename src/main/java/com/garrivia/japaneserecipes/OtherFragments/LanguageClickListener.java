package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.ui.LanguageFragment;

/**
 * Opens the language list from the settings row.
 */
class LanguageClickListener implements View.OnClickListener {

    final SettingsFragment settings;

    LanguageClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            // A tap after the settings fragment is detached throws on getActivity() and is
            // ignored.
            MainActivity.showFragment(new LanguageFragment(), "Language", settings.getActivity().getSupportFragmentManager(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
