/*
 * Acts on the rate button according to the rating bar value, in three bands. Above 3, it sends the
 * user to the store page and leaves the screen. Above 0 up to 3, it replaces the rate button with
 * the feedback box and submit button. At 0, it shows a toast asking for a rating. Both nonzero
 * bands write the rating to preferences under "rating" and to AppState.rating.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class RatingButtonListener implements View.OnClickListener {
    final FeedbackFragment feedbackFragment;
    final RatingBar ratingBar;
    final EditText feedbackText;
    final CardView rateButton;
    final CardView submitButton;

    RatingButtonListener(FeedbackFragment feedbackFragment, RatingBar ratingBar, EditText feedbackText, CardView rateButton, CardView submitButton) {
        this.feedbackFragment = feedbackFragment;
        this.ratingBar = ratingBar;
        this.feedbackText = feedbackText;
        this.rateButton = rateButton;
        this.submitButton = submitButton;
    }

    public void onClick(View view) {
        // For example, 4.0 opens the store, 3.0 reveals the feedback form, and 0.0 shows the
        // toast.
        if (ratingBar.getRating() > 3F) {
            try {
                AppState.trackEvent("RevewPage", "Rating high- redirected to store", "Language- " + AppState.language + " Country- " + AppState.simCountry, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Uri uri = Uri.parse("market://details?id=" + feedbackFragment.getActivity().getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(feedbackFragment.getActivity(), feedbackFragment.getActivity().getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
            // If no app can open the store link, the exception is ignored and the rating is still
            // saved.
            try {
                feedbackFragment.getActivity().startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {

            }
            // Saved before leaving, so the next feedback screen starts from this rating.
            AppState.prefs.edit().putFloat("rating", ratingBar.getRating()).apply();
            AppState.rating = ratingBar.getRating();
            try {
                feedbackFragment.getActivity().onBackPressed();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (ratingBar.getRating() > 0.0F) {
            // Nothing is sent here. FeedbackSubmitListener sends once text has been typed and
            // submit is pressed.
            feedbackText.setVisibility(View.VISIBLE);
            rateButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            AppState.prefs.edit().putFloat("rating", ratingBar.getRating()).apply();
            AppState.rating = ratingBar.getRating();

        } else {
            Toast.makeText(feedbackFragment.getActivity(), feedbackFragment.getActivity().getString(R.string.rating_empty), Toast.LENGTH_LONG).show();
        }
    }
}
