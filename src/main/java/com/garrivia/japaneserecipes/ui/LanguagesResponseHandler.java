/*
 * Handles the HTTP response listing the available languages and turns it into either an immediate
 * choice or a picker. The body is parsed as JSON with a "languages" array of objects holding
 * "code" and "name". With at most one entry, the first code is applied at once, the same way
 * LanguageSelectClickListener applies a picked one, and MainActivity is relaunched. With more
 * entries, the codes and names go into the fragment's lists, radio buttons are built from them and
 * the card gets a LanguageSelectClickListener. A parse error or request failure hides the progress
 * views and shows the no-connection dialog.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class LanguagesResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Shared with LanguageSelectClickListener, which reaches the fragment's views and preferences
     * through this field.
     */
    final LanguageFragment fragment;

    LanguagesResponseHandler(LanguageFragment fragment) {this.fragment = fragment;}

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // The bytes are decoded with the platform default charset before JSON parsing.
            JSONObject response = new JSONObject(new String(responseBody));
            JSONArray languages = response.getJSONArray("languages");
            fragment.languageCount = languages.length();
            // The test is "not greater than one", so an empty array also lands here;
            // getJSONObject(0) then throws and the outer catch shows the no-connection dialog.
            if (!(fragment.languageCount > 1)) {
                // Only one language available: apply it directly and restart the main screen
                JSONObject langObject = languages.getJSONObject(0);
                fragment.prefs.edit().putString("lang", langObject.getString("code")).apply();
                fragment.prefs.edit().putBoolean("firstrun", false).apply();
                fragment.currentLang = langObject.getString("code");
                Map<String, String> flurryParams = new HashMap<>();
                flurryParams.put("Language", fragment.currentLang);
                flurryParams.put("Language_Country", fragment.currentLang + "_" + AppState.simCountry);
                flurryParams.put("Country_Language", AppState.simCountry + "_" + fragment.currentLang);
                try {
                    AppState.trackEvent("Language Changed", fragment.currentLang, "Country- " + AppState.simCountry, false);
                    FlurryAgent.logEvent("Change Language", flurryParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!fragment.currentLang.toLowerCase().equals("en")) {
                        Locale locale = new Locale(fragment.currentLang);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        fragment.appContext.getApplicationContext().getResources().updateConfiguration(config, null);
                    } else {
                        Configuration config = new Configuration();
                        config.locale = Locale.getDefault();
                        fragment.appContext.getApplicationContext().getResources().updateConfiguration(config, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(fragment.getActivity(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("target", "none");
                fragment.getActivity().finish();
                fragment.startActivity(i);
            } else {
                // Codes and labels are appended in the same order, so index x in one list matches
                // index x in the other.
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject langObject = languages.getJSONObject(i);
                    fragment.languageCodes.add(langObject.getString("code"));
                    fragment.languageLabels.add(langObject.getString("name"));
                }
                fragment.langText.setVisibility(View.INVISIBLE);
                fragment.progressWheel.setVisibility(View.INVISIBLE);
                fragment.cardView.setVisibility(View.VISIBLE);
                RadioGroup radioGroup = (RadioGroup) fragment.rootView.findViewById(R.id.radioGroup1);
                // The loop reads the first languageCount entries of both lists to build one button
                // per language.
                for (int x = 0; x < fragment.languageCount; x++) {
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.customradio_button, null);
                    radioButton.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The tag carries the code that LanguageSelectClickListener saves and that
                    // findViewWithTag below looks up.
                    radioButton.setTag(fragment.languageCodes.get(x));
                    radioButton.setText(fragment.languageLabels.get(x));
                    radioButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(), "Roboto-Regular.ttf"));
                    radioGroup.addView(radioButton);
                }
                try {
                    // Preselects the stored language; if no button has that tag, findViewWithTag
                    // returns null, the resulting exception is caught and nothing is checked.
                    radioGroup.check(radioGroup.findViewWithTag(fragment.currentLang).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The choice is committed only when the card is tapped, not when a radio button
                // changes.
                fragment.cardView.setOnClickListener(new LanguageSelectClickListener(this));
            }
        } catch (Exception e) {
            // Missing keys or malformed JSON are shown to the user as a lost connection, after the
            // loading text and wheel are hidden.
            try {
                fragment.langText.setVisibility(View.INVISIBLE);
                fragment.progressWheel.setVisibility(View.INVISIBLE);
                fragment.buildNoConnectionDialog(fragment.getString(R.string.no_internet)).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }

        // Runs after either branch and also after a parse failure; if the host activity is not a
        // MainActivity, the cast throws and is caught.
        try {
            ((MainActivity) fragment.getActivity()).fetchPremiumFeatures();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            fragment.langText.setVisibility(View.INVISIBLE);
            fragment.progressWheel.setVisibility(View.INVISIBLE);
            fragment.buildNoConnectionDialog(fragment.getString(R.string.no_internet)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry(int retryNo) {
    }
}
