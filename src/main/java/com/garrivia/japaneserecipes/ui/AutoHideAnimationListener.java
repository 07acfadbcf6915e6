package com.garrivia.japaneserecipes.ui;

import com.nineoldandroids.animation.Animator;

/**
 * Hides the native ad after the auto-hide animation, checking nativeAdShown again at that point.
 */
final class AutoHideAnimationListener implements Animator.AnimatorListener {
    final AutoHideTimer parent;

    AutoHideAnimationListener(AutoHideTimer parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animator arg0) {

    }

    @Override
    public void onAnimationEnd(Animator arg0) {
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
    public void onAnimationCancel(Animator arg0) {

    }

    @Override
    public void onAnimationRepeat(Animator arg0) {

    }
}
