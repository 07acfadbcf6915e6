package com.garrivia.japaneserecipes.ui;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Keeps the banner hidden until an ad has actually loaded.
 */
class AdLoadedListener2 extends AdListener {
    final CategoryListFragment banner;

    AdLoadedListener2(CategoryListFragment categoryListFragment) {
        this.banner=categoryListFragment;
    }

    @Override
    public void onAdLoaded() {
        banner.adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }
}
