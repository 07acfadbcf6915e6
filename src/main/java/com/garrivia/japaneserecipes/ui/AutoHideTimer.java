package com.garrivia.japaneserecipes.ui;

import android.os.CountDownTimer;

import com.b.a.a.b_2;
import com.b.a.a.c_2;

/**
 * Slides the native ad out when the countdown ends, unless nativeAdShown is set by then.
 */
final class AutoHideTimer extends CountDownTimer {
    final RecipeFragment fragment;

    AutoHideTimer(RecipeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        try {
            // The flag is checked here and again in the animation listener, since it can change
            // while the animation runs.
            if (!fragment.nativeAdShown) {
                c_2.a(b_2.SlideOutDown).a(700).a(new AutoHideAnimationListener(this)).a(fragment.nativeAdContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
