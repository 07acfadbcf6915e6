/*
 * Closes the tutorial by finishing the host activity, which ends the whole tutorial and not just
 * the current slide.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

class TutorialCloseListener implements View.OnClickListener {
    final TutorialSlideFragment slide;

    TutorialCloseListener(TutorialSlideFragment slide) {
        this.slide = slide;
    }

    public void onClick(View view) {
        slide.getActivity().finish();
    }
}
