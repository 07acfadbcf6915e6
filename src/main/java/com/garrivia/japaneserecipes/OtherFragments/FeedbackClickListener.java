package com.garrivia.japaneserecipes.OtherFragments;

import android.os.Bundle;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;

/**
 * Opens the feedback screen in its settings mode, where the text goes out through the chat
 * button.
 */
class FeedbackClickListener implements View.OnClickListener {

    final SettingsFragment settings;

    FeedbackClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            FeedbackFragment feedback = new FeedbackFragment();
            Bundle args = new Bundle();
            // "from" set to "settings" selects the mode in which the text goes out through the
            // chat button.
            args.putString("from", "settings");
            feedback.setArguments(args);
            // getActivity() is null once the fragment is detached; the exception is caught and the
            // tap does nothing.
            MainActivity.showFragment(feedback, "Feedback", settings.getActivity().getSupportFragmentManager(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
