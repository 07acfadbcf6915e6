/*
 * Receives the result of a Google sign-out and, whatever its status, clears the stored and
 * in-memory login state. It then sets MainActivity's profile views and sign-in buttons to their
 * signed-out state.
 */
package com.garrivia.japaneserecipes.Activities;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garrivia.japaneserecipes.helpers.AppState;

class SignOutCallback implements ResultCallback<Status> {
    private final MainActivity host;

    SignOutCallback(MainActivity _host) {
        this.host = _host;
    }

    @Override
    public void onResult(Status result) {
        signOut(result);
    }

    /**
     * Updates Ui on Sign out.
     */
    public void signOut(Status result) {
        //Sign out
        AppState.prefs.edit().putBoolean("logged_in", false).apply();
        AppState.prefs.edit().putBoolean("google_logged_in", false).apply();
        this.host.appState.clearLoginState();
        this.host.updateProfileViews(false);
        this.host.updateSignInButtons(false);
    }
}
