package com.garrivia.japaneserecipes.ui;

import com.b.a.a.b_2;
import com.b.a.a.c_2;
import com.garrivia.japaneserecipes.helpers.SwipeGestureListener;

/**
 * Swipes on the native ad container slide it out in the swipe direction; the listener then hides
 * the ad.
 */
final class SlideOutHandler extends SwipeGestureListener {
    final RecipeFragment fragment;

    SlideOutHandler(RecipeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onSwipeUp() {
        return true;
    }

    @Override
    public boolean onSwipeRight() {
        try {
            // Each slide-out runs for 700 ms, the same as the auto-hide timer.
            c_2.a(b_2.SlideOutRight).a(700).a(new SlideOutRightListener(this)).a(fragment.nativeAdContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onSwipeLeft() {
        try {
            c_2.a(b_2.SlideOutLeft).a(700).a(new SlideOutLeftListener(this)).a(fragment.nativeAdContainer);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onSwipeDown() {
        try {
            c_2.a(b_2.SlideOutDown).a(700).a(new SlideOutDownListener(this)).a(fragment.nativeAdContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
