/*
 * Handles the terms dialog's accept button. With the box checked, it clears SplashScreen's
 * termsDialogShown, stores "termsaccepted" in the package-named preferences that SplashTimer
 * reads, cancels the dialog and starts MainActivity. With the box unchecked, it only shows a
 * toast.
 */
package com.garrivia.japaneserecipes.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.garrivia.japaneserecipes.R;

class TermsAcceptListener implements View.OnClickListener {

    private final SplashScreen host;
    private final CheckBox checkBox;
    private final Dialog dialog;
    TermsAcceptListener(SplashScreen _host, CheckBox _checkBox, Dialog _dialog) {
        this.host = _host;
        this.checkBox = _checkBox;
        this.dialog = _dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.checkBox.isChecked()) {
            try {
                // show main activity if checked
                this.host.termsDialogShown = false;
                // Each of the three steps has its own catch. A failure saving the flag still lets
                // the dialog close and MainActivity start, and SplashTimer then shows the terms
                // again on the next launch.
                try {
                    SharedPreferences termsPrefs = host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = termsPrefs.edit();
                    editor.putBoolean("termsaccepted", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    this.dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Intent intent = new Intent(host, MainActivity.class);
                    host.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The toast uses the application context and leaves the dialog open, so the user
                // can tick the box and press again.
                Toast.makeText(host.getApplication(), R.string.please, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
