package com.garrivia.japaneserecipes.ui;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Keeps the home banner hidden until an ad has actually loaded.
 */
class AdLoadedListener extends AdListener {
    final HomeFragment fragment;

    AdLoadedListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    /**
     * The banner is only ever shown here; nothing in this listener hides it again.
     */
    @Override
    public void onAdLoaded() {
        fragment.adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }
}
