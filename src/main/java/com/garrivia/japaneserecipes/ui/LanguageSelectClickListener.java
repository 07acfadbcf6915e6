/*
 * Commits the language picked in the fragment's radio group. It stores the chosen code in
 * preferences, marks first run as done, reports the change to analytics, switches the app
 * resources' locale and relaunches MainActivity as a fresh task. LanguagesResponseHandler creates
 * it once the radio buttons exist, and it reaches the fragment's views and preferences through
 * that handler. When nothing is selected it only shows a Snackbar prompt.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class LanguageSelectClickListener implements View.OnClickListener {
    final LanguagesResponseHandler handler;

    LanguageSelectClickListener(LanguagesResponseHandler handler) { this.handler = handler; }

    @Override
    public void onClick(View v) {
        try {
            RadioGroup radioGroup = (RadioGroup) handler.fragment.rootView.findViewById(R.id.radioGroup1);
            // RadioGroup returns -1 when no button is checked, which sends the click to the
            // Snackbar branch instead.
            if (radioGroup.getCheckedRadioButtonId() != -1) {
                RadioButton radioButton = (RadioButton) handler.fragment.rootView.findViewById(radioGroup.getCheckedRadioButtonId());
                // Each button's tag holds the language code set when the buttons were built, so
                // the tag string is the value saved under "lang".
                handler.fragment.prefs.edit().putString("lang", radioButton.getTag().toString()).apply();
                handler.fragment.prefs.edit().putBoolean("firstrun", false).apply();
                handler.fragment.currentLang = radioButton.getTag().toString();
                Map<String, String> flurryParams = new HashMap<>();
                flurryParams.put("Language", handler.fragment.currentLang);
                // The pair is recorded in both orders, so code fr with country JP yields "fr_JP"
                // and "JP_fr", letting either key be grouped on.
                flurryParams.put("Language_Country", handler.fragment.currentLang + "_" + AppState.simCountry);
                flurryParams.put("Country_Language", AppState.simCountry + "_" + handler.fragment.currentLang);
                try {
                    AppState.trackEvent("Language Changed", handler.fragment.currentLang, "Country- " + AppState.simCountry, false);
                    FlurryAgent.logEvent("Change Language", flurryParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The comparison ignores case, so "en" or "EN" resets to the device default
                    // locale, while any other code such as "fr" becomes new Locale("fr").
                    if (!handler.fragment.currentLang.toLowerCase().equals("en")) {
                        Locale locale = new Locale(handler.fragment.currentLang);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        handler.fragment.appContext.getApplicationContext().getResources().updateConfiguration(config, null);
                    } else{
                        Configuration config = new Configuration();
                        config.locale = Locale.getDefault();
                        handler.fragment.appContext.getApplicationContext().getResources().updateConfiguration(config, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(handler.fragment.getActivity(), MainActivity.class);
                // Finishing the current activity and starting MainActivity with clear-top and
                // new-task flags rebuilds the main screen under the locale just applied.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("target", "none");
                handler.fragment.getActivity().finish();
                handler.fragment.startActivity(i);
            } else{
                Snackbar.make(handler.fragment.rootView, R.string.Language_check_dialog, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
