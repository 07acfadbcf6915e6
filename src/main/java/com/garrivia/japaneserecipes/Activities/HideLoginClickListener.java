/*
 * On click, starts Google sign-in through MainActivity and hides the Facebook login button.
 * INVISIBLE keeps the button's layout space, unlike GONE.
 */
package com.garrivia.japaneserecipes.Activities;

import android.view.View;

import com.facebook.login.widget.LoginButton;

class HideLoginClickListener implements View.OnClickListener {
    private final MainActivity host;
    private final LoginButton loginButton;

    HideLoginClickListener(MainActivity _host, LoginButton _loginButton) {
        this.host = _host;
        this.loginButton = _loginButton;
    }

    @Override
    public void onClick(View v) {
        this.host.signInWithGoogle();
        this.loginButton.setVisibility(View.INVISIBLE);
    }
}
