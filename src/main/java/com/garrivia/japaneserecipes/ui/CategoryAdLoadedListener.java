/*
 * Makes CategoryListFragment's adView visible only when the ads SDK reports a loaded ad; a failed
 * load leaves its visibility untouched.
 */
package com.garrivia.japaneserecipes.ui;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class CategoryAdLoadedListener extends AdListener {
    final CategoryListFragment fragment;

    CategoryAdLoadedListener(CategoryListFragment categoryListFragment) {
        this.fragment=categoryListFragment;
    }

    @Override
    public void onAdLoaded() {
        fragment.adView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }
}
