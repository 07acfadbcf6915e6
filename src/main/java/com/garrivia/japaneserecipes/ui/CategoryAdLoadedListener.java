package com.garrivia.japaneserecipes.ui;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Keeps the banner hidden until an ad has actually loaded.
 */
class CategoryAdLoadedListener extends AdListener {
    final CategoryListFragment banner;

    CategoryAdLoadedListener(CategoryListFragment categoryListFragment) {
        this.banner=categoryListFragment;
    }

    @Override
    public void onAdLoaded() {
        banner.adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }
}
