/*
 * Splash screen countdown that does its work only when it finishes. It reads the "termsaccepted"
 * flag from the preferences file named after the package, the same file TermsAcceptListener
 * writes. It then either starts MainActivity or shows the terms dialog.
 */
package com.garrivia.japaneserecipes.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

class SplashTimer extends CountDownTimer {
    private final SplashScreen host;

    SplashTimer(SplashScreen splashScreen, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.host = splashScreen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // not used
    }

    @Override
    public void onFinish() {
        SharedPreferences termsPrefs = host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE);
        if (!termsPrefs.getBoolean("termsaccepted", false)) {
            // When the dialog is already shown, the timer does nothing, and TermsAcceptListener
            // starts MainActivity once the user accepts.
            if (!host.termsDialogShown) {
                //show dialog if not shown yet
                host.showTermsDialog();
            }
        } else {
            //show main activity
            Intent intent = new Intent(host, MainActivity.class);
            host.startActivity(intent);
        }
    }
}
