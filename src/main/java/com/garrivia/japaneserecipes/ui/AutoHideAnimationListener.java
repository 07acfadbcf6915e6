/*
 * Runs when the slide-out animation started by AutoHideTimer ends and hides the fragment's native
 * ad, unless nativeAdShown is set by then; the start, cancel and repeat callbacks do nothing.
 */
package com.garrivia.japaneserecipes.ui;

import com.nineoldandroids.animation.Animator;

final class AutoHideAnimationListener implements Animator.AnimatorListener {
    final AutoHideTimer parent;

    AutoHideAnimationListener(AutoHideTimer parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            if (!parent.fragment.nativeAdShown) {
                // Passes true, as the swipe listeners do; CookingModeClickListener passes false
                // instead.
                parent.fragment.hideNativeAd(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
