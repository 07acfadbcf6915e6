/*
 * Opens the privacy policy page in a browser through SplashScreen, adding the app's package name
 * as the appname query parameter. Any failure is only printed.
 */
package com.garrivia.japaneserecipes.Activities;

import android.view.View;

class PrivacyPolicyClickListener implements View.OnClickListener {

    private final SplashScreen host;

    PrivacyPolicyClickListener(SplashScreen _host) {
        this.host = _host;
    }
    @Override
    public void onClick(View v) {
        try {
            this.host.openLinkWithBrowser("http://recipes-app.example/privacy.php?appname=" + this.host.getPackageName(), this.host.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
