/*
 * Flips the testServer flag in DevOptionsFragment's preferences on each tap and shows ON or OFF to
 * match. A missing flag counts as false, so the first tap turns it on. apply writes to disk later,
 * but the in-memory value changes at once, so a quick second tap reads the new state.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;
import android.widget.TextView;

class TestServerToggleListener implements View.OnClickListener {
    final DevOptionsFragment fragment;
    final TextView statusView;

    TestServerToggleListener(DevOptionsFragment fragment, TextView statusView) {
        this.fragment = fragment;
        this.statusView = statusView;
    }

    @Override
    public void onClick(View v) {
        if (fragment.prefs.getBoolean("testServer", false)) {
            fragment.prefs.edit()
                    .putBoolean("testServer", false).apply();
            statusView
                    .setText("OFF");
        } else {
            fragment.prefs.edit()
                    .putBoolean("testServer", true).apply();
            statusView
                    .setText("ON");
        }
    }
}
