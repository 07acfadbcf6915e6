package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

/**
 * Closing any tutorial page finishes the whole hosting activity.
 */
class TutorialCloseListener implements View.OnClickListener {
    final TutorialSlideFragment slide;

    TutorialCloseListener(TutorialSlideFragment tutorialslidefragment) {
        this.slide = tutorialslidefragment;
    }

    public void onClick(View view) {
        slide.getActivity().finish();
    }
}
