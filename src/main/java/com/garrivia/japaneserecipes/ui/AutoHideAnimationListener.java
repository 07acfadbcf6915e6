package com.garrivia.japaneserecipes.ui;

import com.c.a.a_2;

/**
 * Hides the native ad after the auto-hide animation, checking nativeAdShown again at that point.
 */
final class AutoHideAnimationListener implements a_2.a_3 {
    final AutoHideTimer parent;

    AutoHideAnimationListener(AutoHideTimer parent) {
        this.parent = parent;
    }

    @Override
    public void c(a_2 arg0) {

    }

    @Override
    public void a(a_2 arg0) {
        try {
            // If the ad became shown during the 700 ms slide, hideNativeAd is not called.
            if (!parent.fragment.nativeAdShown) {
                parent.fragment.hideNativeAd(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(a_2 arg0) {

    }

    @Override
    public void d(a_2 arg0) {

    }
}
