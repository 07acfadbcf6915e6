/*
 * Builds the rate-and-review screen and sends the user's feedback to a server. onCreateView reads
 * a "from" argument. "settings" shows only a text box and a chat button; any other value shows a
 * rating bar and a rate button, whose listener may then reveal the text box and submit button. The
 * submit and chat listeners start SubmitFeedbackTask, which posts the text, the rating and
 * AppState values off the main thread. When chat was requested and the server answered 200, the
 * task offers a chat web view through a snackbar. The static AppState.rating is shared with the
 * rating listeners, which write it along with the preferences.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackFragment extends Fragment {
    public FeedbackFragment() {
    }
    /**
     * Cached by getRegularTypeface, so the asset font is loaded at most once per fragment
     * instance.
     */
    public Typeface regularTypeface;
    /**
     * Taken from a MainActivity host when possible, so the task reuses the activity's instance;
     * otherwise a new AppState is built.
     */
    AppState appState;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feedback, container, false);
        try {
            // Analytics failures are printed and ignored, so they never stop the screen from
            // loading.
            AppState.trackEvent("RevewPage", "Review page loaded", "Language- " + AppState.language + " Country- " + AppState.simCountry, true);
            FlurryAgent.logEvent("Rate and Review");
        } catch (Exception unimportant) {
            unimportant.printStackTrace();
        }

        String from = "";
        // With no arguments, getArguments() returns null and the catch picks "slider". A bundle
        // without the key leaves from as null, which also falls through to the rating layout.
        try {
            from = getArguments().getString("from");
        } catch (Exception ex) {
            ex.printStackTrace();
            from = "slider";
        }

        try {
            // Any exception here falls back to a new AppState, so appState is set before any
            // listener can start a task.
            if (getActivity() instanceof MainActivity) {
                appState = ((MainActivity) getActivity()).appState;
            } else {
                appState = new AppState(getActivity(), null);
            }
        } catch (Exception ex) {
            appState = new AppState(getActivity(), null);
        }

        CardView rate = (CardView) rootView.findViewById(R.id.feedback_button);
        CardView chat = (CardView) rootView.findViewById(R.id.feedback_button_3);
        CardView submit = (CardView) rootView.findViewById(R.id.feedback_button_submit);
        RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar_feedback);
        EditText editText = (EditText) rootView.findViewById(R.id.editText_feedback);
        TextView header = (TextView) rootView.findViewById(R.id.recipe_options_header);
        header.setTypeface(getRegularTypeface(getActivity()));
        View divider = rootView.findViewById(R.id.line_view6);
        // Presets the bar with the last rating saved by the rating listeners, so a returning user
        // sees their earlier stars.
        ratingBar.setRating(AppState.rating);
        rate.setOnClickListener(new RatingButtonListener(this, ratingBar, editText, rate, submit));
        submit.setOnClickListener(new FeedbackSubmitListener(this, editText, ratingBar));

        // In settings mode there is no rating step. The chat listener sends the text with rating
        // "-" and asks for the chat to open.
        if ("settings".equals(from)) {
            editText.setVisibility(View.VISIBLE);
            rate.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            editText.setHint(getActivity().getString(R.string.type_feedback));
            ratingBar.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            chat.setOnClickListener(new FeedbackSettingsListener(this, editText));
        }
        // Checked after all views are wired. The dialog cannot be cancelled by touch or back, so
        // the user must choose retry or cancel.
        if (!AppState.isNetworkConnected(getActivity(), true)) {
            createErrorDialog().show();
        }
        return rootView;
    }

    public Typeface getRegularTypeface(Context pContext) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(pContext.getAssets(), "Roboto-Regular.ttf");
        }
        return regularTypeface;
    }

    /**
     * Retry re-checks the network and, while still offline, shows a fresh dialog built by this
     * same method. Cancel backs out of the screen.
     */
    public AlertDialog createErrorDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new FeedbackRetryListener(this))
                .setNegativeButton(getString(R.string.cancel), new FeedbackCancelListener(this))
                .create();
    }

    /**
     * Each execute makes one POST. sent starts false and becomes true only on a 200 status, which
     * showResult requires before offering the chat.
     */
    public class SubmitFeedbackTask extends AsyncTask<Void, Void, Void> {
        String rating, message;
        /**
         * Boxed, and unboxed in showResult, so it must not be null. The current callers pass the
         * literals true and false.
         */
        Boolean openChat;
        boolean sent;

        public SubmitFeedbackTask(String message, String rating, Boolean openChat) {
            this.message = message;
            this.rating = rating;
            this.openChat = openChat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            appState.buildQueryString();
            appState.buildQueryStringAmp();
            try {
                HttpClient hclient = new DefaultHttpClient();
                // The form carries a feedback flag, the message, the rating, and the AppState
                // email, country, app name and language. The address goes through AppState.mapUrl
                // before use.
                List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>(2);
                nvps.add(new BasicNameValuePair("feedback", "1"));
                nvps.add(new BasicNameValuePair("message", URLEncoder.encode(message)));
                nvps.add(new BasicNameValuePair("rating", rating));
                nvps.add(new BasicNameValuePair("email", AppState.email));
                nvps.add(new BasicNameValuePair("country", AppState.simCountry));
                nvps.add(new BasicNameValuePair("appname", AppState.appName));
                nvps.add(new BasicNameValuePair("lang", AppState.language));

                HttpPost httppost = new HttpPost(AppState.mapUrl("http://203.0.113.10/cookbookpro/feedback.php"));
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nvps));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only a 200 answer counts as sent; any failure is swallowed, and onPostExecute
                // runs either way.
                sent = hclient.execute(httppost).getStatusLine().getStatusCode() == 200;
                hclient.getConnectionManager().shutdown();

            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {

            showResult(result);
        }

        /**
         * Runs on the main thread after the post. Every step is wrapped so that a detached
         * fragment cannot crash the app.
         */
        protected void showResult(Void result) {
            try {

                // Without openChat, or when the feedback was not sent, nothing visible happens
                // after a submit.
                if (openChat && sent) {
                    Fragment newFragment = new WebViewFragment();
                    Bundle args = new Bundle();
                    // The chat address is a Base64-decoded prefix followed by the user's email and
                    // the AppState ampersand query string.
                    args.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9jaGF0LnBocD9zZW5kZXI9", Base64.DEFAULT)) + AppState.email + appState.buildQueryStringAmp());
                    newFragment.setArguments(args);
                    // The cast fails under a host other than MainActivity. The exception is
                    // printed, and the back press below still runs.
                    try {

                        ((MainActivity) getActivity()).showSnackbar(getString(R.string.feedback_submitted), true, newFragment,
                                getString(R.string.view_chat), getString(R.string.feedback));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Leaves the feedback screen once the chat has been offered. If the
                        // fragment was detached while the post ran, getActivity() is null and the
                        // exception is caught.
                        getActivity().onBackPressed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        // The toolbar, search box and title change only under MainActivity. A failed cast also
        // skips setTitle, so the title stays as it was.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            getActivity().setTitle(getString(R.string.review_title));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

}
