package com.garrivia.japaneserecipes.Activities;

import android.view.View;

import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * When the user skips sign-in, raises the skip count in AppState and saves it to preferences. It
 * then clears the login state and closes MainActivity's login dialog.
 */
class SkipSignInListener implements View.OnClickListener {
    private final MainActivity host;

    SkipSignInListener(MainActivity _host) {
        this.host = _host;
    }

    @Override
    public void onClick(View v) {
        AppState.skippedSignin++;
        AppState.prefs.edit().putInt("skipped_signin", AppState.skippedSignin).apply();
        this.host.appState.clearLoginState();
        this.host.loginDialog.dismiss();
    }
}
