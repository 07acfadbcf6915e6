/*
 * Validates a country code typed into a dialog and stores it. Anything other than exactly two
 * characters leaves the dialog open. A valid code is written to the fragment's preferences under
 * "simcountry101" and read back into AppState.simCountry. It is then shown in the listener's
 * countryView and announced with a snackbar, and the dialog is cancelled.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

class SimCountryClickListener implements View.OnClickListener {
    final CountryCodeDialogListener listener;
    final EditText input;
    final Dialog dialog;

    SimCountryClickListener(CountryCodeDialogListener listener, EditText input, Dialog dialog) {
        this.listener = listener;
        this.input = input;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        try {
            // The length test alone decides: "jp" passes, while "jpn" and "" do not.
            if (input.getText() != null && !input.getText().toString().isEmpty() && input.getText().toString().length() == 2) {
                // Without an activity nothing is saved, but the dialog still closes.
                if (listener.fragment.getActivity() != null) {
                    listener.fragment.prefs.edit().putString("simcountry101", input.getText().toString()).apply();
                    // Read straight after apply(), which updates the in-memory preferences at
                    // once, so this returns the code just typed.
                    AppState.simCountry = listener.fragment.prefs.getString("simcountry101", "en");
                    listener.countryView.setText(AppState.simCountry);
                    ((MainActivity) listener.fragment.getActivity()).showSnackbar("Sim country changed", false, null, "", "");
                }
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
