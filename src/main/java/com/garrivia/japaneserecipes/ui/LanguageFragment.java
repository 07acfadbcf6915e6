/*
 * Shows the language page. It inflates the layout in a loading state and reads the saved language
 * from the app's private preferences. With a connection it requests the language list, and
 * LanguagesResponseHandler receives the reply together with this fragment. Without one it shows a
 * non-cancelable dialog whose retry and cancel buttons call back into this fragment. onResume and
 * onPause adjust the host activity's toolbar, search box, drawer selection and Up arrow; each step
 * is wrapped so that a host other than MainActivity only logs the error.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

public class LanguageFragment extends Fragment {

    SharedPreferences prefs;
    ProgressWheel progressWheel;
    CardView cardView;
    TextView langText;
    View rootView;
    AppState appState;
    /**
     * The activity from the latest onCreateView, used as the dialog builder's context.
     */
    Context appContext;
    final ArrayList<String> languageCodes = new ArrayList<String>();
    final ArrayList<String> languageLabels = new ArrayList<String>();
    /**
     * Holds "en" until onCreateView reads the stored "lang" value, which also falls back to "en"
     * when nothing is saved.
     */
    String currentLang = "en";
    /**
     * When true, onCreateView skips the page-load tracking event once; the end of every
     * onCreateView sets it back to false.
     */
    boolean suppressLog = false;
    int languageCount = 0;
    int selectedIndex = 0;
    int scrollOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom, container, false);

        try {
            // Reuses MainActivity's shared AppState; for any other host, or if reading it throws,
            // a fresh AppState is built with a null second argument.
            if(getActivity() instanceof MainActivity)
                appState = ((MainActivity)getActivity()).appState;
            else
                appState = new AppState(getActivity(),null);
        } catch (Exception e) {
            appState = new AppState(getActivity(),null);
        }

        // Private preferences file named after the app's package; the "lang" key is read from it
        // below.
        prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Loading state: the wheel is visible, and the card is INVISIBLE, so it still takes its
        // place in the layout.
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.VISIBLE);
        cardView = (CardView) rootView.findViewById(R.id.card_view);
        cardView.setVisibility(View.INVISIBLE);
        langText = (TextView) rootView.findViewById(R.id.lang_txt);
        langText.setVisibility(View.VISIBLE);

        currentLang = prefs.getString("lang", "en");
        // Must be set before the no-connection dialog below is built, because
        // buildNoConnectionDialog uses this field as the builder's context.
        appContext = getActivity();

        // When offline, the request is skipped and only the dialog appears, so what happens next
        // depends on the user choosing retry or cancel.
        if (AppState.isNetworkConnected(getActivity(),true)) {
            loadLanguageList();
        }
        else buildNoConnectionDialog(getString(R.string.no_internet)).show();

        if (!suppressLog) {
            try {
                AppState.trackEvent("Language Page Loaded",
                        "Current language- " + currentLang, "Country- "
                                + AppState.simCountry + " phoneLang- "
                                + AppState.inputLanguage,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        suppressLog = false;

        return rootView;
    }

    @Override
    public void onResume() {
        // If the host is not MainActivity the cast throws and is only logged, and every later step
        // in this block is skipped, including setting the title.
        try {
            ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity)getActivity()).navigationView.getMenu().findItem(R.id.nav_language).setChecked(true);
            getActivity().setTitle(getString(R.string.language_title));
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Uses appContext, so onCreateView must assign that field before this is called.
     */
    final AlertDialog buildNoConnectionDialog(String errorText) {
        return new AlertDialog.Builder(appContext).setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(errorText)
                .setPositiveButton(getString(R.string.retry), new LanguageRetryClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new LanguageDismissListener(this))
                .create();
    }

    public void loadLanguageList() {
        // The URL is the Base64-decoded base address, then AppState.buildQueryString(), then
        // "&type=isLang". The call returns at once, and LanguagesResponseHandler handles the reply
        // later.
        appState.getAsyncClient().get(new String(
                Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + appState.buildQueryString()
                        + "&type=isLang",
                new LanguagesResponseHandler(this));

    }
}
