/*
 * Waits out the CountDownTimer period and then, unless the fragment's nativeAdShown flag is set,
 * slides the native ad container down over 700 ms, with AutoHideAnimationListener hiding the ad
 * once that animation ends.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.CountDownTimer;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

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
            // onTick is empty, so only this final callback has any effect; any exception while
            // starting the animation is printed and dropped.
            if (!fragment.nativeAdShown) {
                YoYo.with(Techniques.SlideOutDown).duration(700).withListener(new AutoHideAnimationListener(this)).playOn(fragment.nativeAdContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
