/*
 * Handles the cancel button of the feedback screen's offline dialog by sending a back press to the
 * host activity. If the fragment has no activity, the exception is printed and ignored.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnClickListener {
    final FeedbackFragment feedbackFragment;

    FeedbackCancelListener(FeedbackFragment feedbackFragment) {
        this.feedbackFragment = feedbackFragment;
    }

    public void onClick(DialogInterface dialog, int id) {
        try {
            feedbackFragment.getActivity().onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
