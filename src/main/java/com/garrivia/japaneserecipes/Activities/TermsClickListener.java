/*
 * Opens the terms page in a browser through SplashScreen, passing the app's package name as the
 * appname query parameter. Errors are only printed.
 */
package com.garrivia.japaneserecipes.Activities;

import android.view.View;

class TermsClickListener implements View.OnClickListener {
    private final SplashScreen host;
    TermsClickListener(SplashScreen _host) {
        this.host = _host;
    }
    @Override
    public void onClick(View v) {
        try {
            this.host.openLinkWithBrowser("http://recipes-app.example/terms.php?appname=" + this.host.getPackageName(), this.host.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
