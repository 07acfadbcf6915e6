/*
 * Shows the GridFragment's ad view when an ad finishes loading, then lets the base AdListener run
 * its own handling.
 */
package com.garrivia.japaneserecipes.ui;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class GridAdLoadedListener extends AdListener {
    final GridFragment fragment;

    GridAdLoadedListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        fragment.adView.setVisibility(View.VISIBLE);

        super.onAdLoaded();
    }
}
