/*
 * Watches the Facebook access token for MainActivity and acts only when the token becomes null. It
 * then clears the stored login flags and the in-memory login state, switches the profile views to
 * signed-out, and shows the Google sign-in button again.
 */
package com.garrivia.japaneserecipes.Activities;

import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * Resets the login state when the Facebook access token is cleared
 */
class FacebookTokenTracker extends AccessTokenTracker {

    private final MainActivity host;

    FacebookTokenTracker(MainActivity _host) {
        this.host = _host;
    }
    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        if (currentAccessToken == null) {
            //Logged out of facebook. Show login button
            try {
                // Both the general logged_in flag and the Facebook-specific flag are cleared, each
                // with its own apply. The google_logged_in flag is not touched here.
                AppState.prefs.edit().putBoolean("logged_in", false).apply();
                AppState.prefs.edit().putBoolean("fb_logged_in", false).apply();
                host.appState.clearLoginState();
                host.updateProfileViews(false);
                // When the host has no Google sign-in button, this step is skipped.
                if (this.host.googleSignInButton != null) {
                    this.host.googleSignInButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
