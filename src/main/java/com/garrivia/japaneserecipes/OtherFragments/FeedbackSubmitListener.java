/*
 * Sends the typed feedback when the submit button is pressed and does nothing while the text box
 * is empty. The rating bar stays usable after the submit button appears. A rating above 3 at that
 * moment sends the text without chat, opens this app's store page, saves the rating and leaves the
 * screen. A rating of 3 or less sends the text with chat requested and stays on the screen.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class FeedbackSubmitListener implements View.OnClickListener {
    final FeedbackFragment feedbackFragment;
    final EditText feedbackText;
    final RatingBar ratingBar;

    FeedbackSubmitListener(FeedbackFragment feedbackFragment, EditText feedbackText, RatingBar ratingBar) {
        this.feedbackFragment = feedbackFragment;
        this.feedbackText = feedbackText;
        this.ratingBar = ratingBar;
    }

    public void onClick(View view) {
        if (!feedbackText.getText().toString().equals("")) {
            // For example, 4.0 stars takes the store path and 3.0 stars the chat path. The rating
            // is sent as text, such as "4.0".
            if (ratingBar.getRating() > 3F) {
                try {
                    AppState.trackEvent("RevewPage", "Rating changed to high- redirected to store", "Language- " + AppState.language + " Country- " + AppState.simCountry, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Started before leaving the screen; the task needs no activity in the background.
                feedbackFragment.new SubmitFeedbackTask(feedbackText.getText().toString(), ratingBar.getRating() + "", false).execute();
                // The store link is built from this app's package name. If no app can open it, the
                // exception is ignored and the steps below still run.
                Uri uri = Uri.parse("market://details?id=" + feedbackFragment.getActivity().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                Toast.makeText(feedbackFragment.getActivity(), feedbackFragment.getActivity().getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                try {
                    feedbackFragment.getActivity().startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {

                }
                // Saved both to preferences and to the static field, so the feedback screen
                // presets this rating next time.
                AppState.prefs.edit().putFloat("rating", ratingBar.getRating()).apply();
                AppState.rating = ratingBar.getRating();
                try {
                    feedbackFragment.getActivity().onBackPressed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    AppState.trackEvent("RevewPage", "Rating low- feedback", "Language- " + AppState.language + " Country- " + AppState.simCountry, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The screen stays open here. SubmitFeedbackTask goes back and offers the chat
                // only if the server answered 200.
                feedbackFragment.new SubmitFeedbackTask(feedbackText.getText().toString(), ratingBar.getRating() + "", true).execute();

            }
        }
    }
}
