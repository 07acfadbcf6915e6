/*
 * On click, signs out of Google through MainActivity and makes the Facebook login button visible
 * again, reversing what HideLoginClickListener does.
 */
package com.garrivia.japaneserecipes.Activities;

import android.view.View;

import com.facebook.login.widget.LoginButton;

class ShowLoginClickListener implements View.OnClickListener {

    private final MainActivity host;
    private final LoginButton loginButton;

    ShowLoginClickListener(MainActivity _host, LoginButton _loginButton) {
        this.host = _host;
        this.loginButton = _loginButton;
    }

    @Override
    public void onClick(View v) {
        this.host.signOutGoogle();
        this.loginButton.setVisibility(View.VISIBLE);
    }
}
