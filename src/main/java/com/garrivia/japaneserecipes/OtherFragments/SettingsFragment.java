/*
 * Builds the settings screen. onCreateView inflates fragment_settings, takes the host's AppState,
 * reads push and unit preferences from the package-named SharedPreferences, sets the Roboto font
 * on the rows and attaches a listener object to each clickable row, each holding a reference back
 * to this fragment. Those listeners read and write the fragment's package-private fields (prefs,
 * pushEnabled, clickCount, appState), so they depend on onCreateView having run. PushToggleTask
 * sends the chosen push state to the server off the main thread.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettingsFragment extends Fragment {

    /**
     * Falls back to a fresh AppState when the host activity is not a MainActivity or has no
     * helper, so later calls on appState do not hit null.
     */
    AppState appState;
    /**
     * Boxed and null until onCreateView loads them; both default to true when their keys,
     * push_toggle and units, are missing from prefs.
     */
    Boolean metricUnits, pushEnabled;
    /**
     * Opened in MODE_PRIVATE with the package name as the file name; PushToggleClickListener
     * writes push_toggle back to it.
     */
    SharedPreferences prefs;
    /**
     * Tap counter for the version label, read by DeveloperModeClickListener; reset to 0 on each
     * view creation, so leaving and reopening the screen restarts the count.
     */
    int clickCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        try {
            appState = ((MainActivity) getActivity()).appState;
            if (appState == null)
                appState = new AppState(getActivity(), null);
        } catch (Exception e) {
            appState = new AppState(getActivity(), null);
        }

        //Analytics
        try {

            AppState.trackEvent("Settings", "Settings loaded", "Language- " + AppState.language + " Country- " + AppState.simCountry, true);

            FlurryAgent.logEvent("Settings Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            pushEnabled = prefs.getBoolean("push_toggle", true);
            metricUnits = prefs.getBoolean("units", true);
            final TextView login = (TextView) rootView.findViewById(R.id.add_importRecipe);
            final TextView privacy_policy = (TextView) rootView.findViewById(R.id.privacy_policy);
            final TextView termsofuse = (TextView) rootView.findViewById(R.id.termsofuse);
            final TextView feedback = (TextView) rootView.findViewById(R.id.feedback);
            final TextView share_app = (TextView) rootView.findViewById(R.id.share_app);
            final TextView appVersion = (TextView) rootView.findViewById(R.id.appVersion);
            final TextView clearCache = (TextView) rootView.findViewById(R.id.Clearcache);
            final View languageSettings = rootView.findViewById(R.id.changelanguage_view);
            final View pushSettings = rootView.findViewById(R.id.unfollow_push_view);
            final TextView pushSettingsLabel = (TextView) rootView.findViewById(R.id.notifications_on);
            final TextView languageCode = (TextView) rootView.findViewById(R.id.language_on);

            login.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            // The label depends only on the static AppState.loggedIn: log_out text when signed in,
            // log_in otherwise.
            if (appState != null && AppState.loggedIn)
                login.setText(getString(R.string.log_out));
            else
                login.setText(getString(R.string.log_in));
            privacy_policy.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            termsofuse.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            feedback.setText(getString(R.string.feedback_title) + " / " + getString(R.string.helpCenterChatTitle));
            feedback.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            share_app.setText(getString(R.string.Share) + " " + getString(R.string.app_name) + " ");
            share_app.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            clickCount = 0;
            appVersion.setText(getString(R.string.version) + " " + AppState.versionName);
            appVersion.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            appVersion.setOnClickListener(new DeveloperModeClickListener(this));
            clearCache.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            clearCache.setOnClickListener(new CacheClearClickListener(this));
            pushSettingsLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            languageCode.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));

            // pushEnabled was just loaded from prefs, so the label matches the stored value; with
            // no stored key it shows ON.
            if (pushEnabled)
                pushSettingsLabel.setText("ON");
            else
                pushSettingsLabel.setText("OFF");
            pushSettings.setOnClickListener(new PushToggleClickListener(this, pushSettingsLabel));

            //Check if there is a user preference stored
            try {
                // Shows the stored lang code upper-cased, e.g. "ja" becomes "JA"; with no lang key
                // it shows EN.
                languageCode.setText(prefs.getString("lang", "en").toUpperCase());

            } catch (Exception e) {
                e.printStackTrace();
            }

            login.setOnClickListener(new LoginClickListener(this));

            termsofuse.setOnClickListener(new TermsClickListener(this));

            privacy_policy.setOnClickListener(new PrivacyPolicyClickListener(this));

            share_app.setOnClickListener(new ShareAppClickListener(this));
            feedback.setOnClickListener(new FeedbackClickListener(this));
            languageSettings.setOnClickListener(new LanguageClickListener(this));
        } catch (Exception e) {
            // Any failure in this block leaves the rows after the failing step without listeners,
            // but the inflated view is still returned.
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, including coming back from developer options, to
        // show the toolbar, hide the search box, check the Settings drawer item and set the title.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);

            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
            getActivity().setTitle(getString(R.string.menu_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }


    /**
     * Inner, non-static class: it reaches getActivity() and the fragment's appState, and it holds
     * the fragment until it finishes.
     */
    public class PushToggleTask extends AsyncTask<Void, Void, Void> {

        final Boolean enabled;

        public PushToggleTask(Boolean isEnabled) {
            enabled = isEnabled;
        }

        /**
         * Runs on the main thread before the request and shows a toast naming the state being
         * switched to.
         */
        @Override
        protected void onPreExecute() {
            if (enabled)
                Toast.makeText(getActivity(), getActivity().getString(R.string.push_toggle_on), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), getActivity().getString(R.string.push_toggle_off), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The network call runs here on the background thread; the result is always null.
            return sendPushToggle(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onResult(result);
        }

        /**
         * Empty hook that onPostExecute calls with the null result; a subclass can override it to
         * react when the request finishes.
         */
        protected void onResult(Void result) {
            // You can override this to get result from the operation
        }

        /**
         * The response is never read and every exception is only printed, so callers cannot tell
         * whether the server received the change.
         */
        protected Void sendPushToggle(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request;

                // The request URL is the decoded Base64 constant, passed through AppState.mapUrl,
                // plus &switch=on or &switch=off and appState.buildQueryStringAmp(); the two
                // branches differ only in that flag.
                if (enabled)
                    request = new HttpGet(AppState.mapUrl(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9cHVzaF90b2dnbGVfdXJs", Base64.DEFAULT)) + "&switch=on" + appState.buildQueryStringAmp()));
                else
                    request = new HttpGet(AppState.mapUrl(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9cHVzaF90b2dnbGVfdXJs", Base64.DEFAULT)) + "&switch=off" + appState.buildQueryStringAmp()));

                client.execute(request);
                // Releases the client's connections; this is skipped when execute throws.
                client.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
