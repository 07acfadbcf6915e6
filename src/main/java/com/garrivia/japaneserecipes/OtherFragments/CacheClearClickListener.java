/*
 * Click handler for the settings screen's clear-cache row: it empties the Universal Image Loader
 * disk cache, then shows a confirmation snackbar through the hosting MainActivity.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.japaneserecipes.Activities.MainActivity;

class CacheClearClickListener implements View.OnClickListener {

    final SettingsFragment settings;

    CacheClearClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            // Both calls share one try block, so if clearing throws, the snackbar is skipped and
            // the exception is only printed.
            ImageLoader.getInstance().clearDiskCache();
            ((MainActivity) settings.getActivity()).showSnackbar("Cache cleared", false, null, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
