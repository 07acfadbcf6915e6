/*
 * Runs when SlideOutHandler's rightward slide-out animation ends and hides the fragment's native
 * ad with true; unlike AutoHideAnimationListener, it does not check nativeAdShown first, and its
 * other callbacks do nothing.
 */
package com.garrivia.japaneserecipes.ui;

import com.nineoldandroids.animation.Animator;

final class SlideOutRightListener implements Animator.AnimatorListener {
    final SlideOutHandler parent;

    SlideOutRightListener(SlideOutHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            parent.fragment.hideNativeAd(true);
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
