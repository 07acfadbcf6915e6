package com.garrivia.japaneserecipes.ui;

import com.c.a.a_2;

/**
 * Hides the native ad once the right slide-out animation has run.
 */
final class SlideOutRightListener implements a_2.a_3 {
    final SlideOutHandler parent;

    SlideOutRightListener(SlideOutHandler parent) {
        this.parent = parent;
    }

    @Override
    public void c(a_2 arg0) {

    }

    @Override
    public void a(a_2 arg0) {
        try {
            parent.fragment.hideNativeAd(true);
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
