/*
 * Turns swipes on the native ad into dismissals. A right, left or down swipe plays a 700 ms
 * slide-out in that direction on the fragment's ad container, and the matching listener hides the
 * ad when the animation ends.
 */
package com.garrivia.japaneserecipes.ui;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garrivia.japaneserecipes.helpers.SwipeGestureListener;

final class SlideOutHandler extends SwipeGestureListener {
    final RecipeFragment fragment;

    SlideOutHandler(RecipeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onSwipeUp() {
        // Up swipes are reported as handled but neither move nor hide the ad.
        return true;
    }

    @Override
    public boolean onSwipeRight() {
        try {
            YoYo.with(Techniques.SlideOutRight).duration(700).withListener(new SlideOutRightListener(this)).playOn(fragment.nativeAdContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // true is returned even when starting the animation threw and was caught.
        return true;
    }

    @Override
    public boolean onSwipeLeft() {
        try {
            YoYo.with(Techniques.SlideOutLeft).duration(700).withListener(new SlideOutLeftListener(this)).playOn(fragment.nativeAdContainer);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onSwipeDown() {
        try {
            YoYo.with(Techniques.SlideOutDown).duration(700).withListener(new SlideOutDownListener(this)).playOn(fragment.nativeAdContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
