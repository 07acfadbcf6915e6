/*
 * Handles the retry button of the offline dialog by re-checking the network. While still offline
 * it shows a new error dialog from the fragment; once connected it cancels the dialog. Exceptions,
 * such as one from a detached fragment, are printed.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class FeedbackRetryListener implements DialogInterface.OnClickListener {
    final FeedbackFragment feedbackFragment;

    FeedbackRetryListener(FeedbackFragment feedbackFragment) {
        this.feedbackFragment = feedbackFragment;
    }

    public void onClick(DialogInterface dialog, int id) {
        try {
            if (!AppState.isNetworkConnected(feedbackFragment.getActivity(), true)) {
                feedbackFragment.createErrorDialog().show();
            } else {
                dialog.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
