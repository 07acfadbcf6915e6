/*
 * Handles the chat button of the settings-mode feedback screen. For non-empty text it starts
 * SubmitFeedbackTask with rating "-" and chat requested, so a 200 answer leads to the chat offer;
 * empty text does nothing.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;
import android.widget.EditText;

class FeedbackSettingsListener implements View.OnClickListener {
    final FeedbackFragment feedbackFragment;
    final EditText feedbackText;

    FeedbackSettingsListener(FeedbackFragment feedbackFragment, EditText feedbackText) {
        this.feedbackFragment = feedbackFragment;
        this.feedbackText = feedbackText;
    }

    public void onClick(View view) {
        if (!feedbackText.getText().toString().equals("")) {

            feedbackFragment.new SubmitFeedbackTask(feedbackText.getText().toString(), "-", true).execute();

        }
    }
}
