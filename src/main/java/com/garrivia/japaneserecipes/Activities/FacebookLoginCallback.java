/*
 * Handles the result of a Facebook login. On success it marks the user as logged in in shared
 * preferences, reloads the activity's login state and closes an open login dialog. It then asks
 * the Graph API for the user's profile, and FacebookProfileCallback handles the reply. Cancel and
 * error results are ignored.
 */
package com.garrivia.japaneserecipes.Activities;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * Class for responding to successful logins
 */
class FacebookLoginCallback implements FacebookCallback<LoginResult> {

  final MainActivity activity;

  FacebookLoginCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(LoginResult loginResult) {
    handleLogin(loginResult);
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onError(FacebookException exception) {
  }

  public void handleLogin(final LoginResult loginResult) {
    try
    {
      // Only the first success is acted on. Once fb_logged_in is stored as true, later calls do
      // nothing, so the profile request and signup are not repeated.
      if (!AppState.prefs.getBoolean("fb_logged_in", false)) {
        try
        {
          AppState.prefs.edit().putBoolean("fb_logged_in", true).apply();
          AppState.prefs.edit().putBoolean("logged_in", true).apply();
          activity.appState.loadLoginState();

          if (activity.loginDialog != null && activity.loginDialog.isShowing()) {
            activity.loginDialog.dismiss();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // The request runs asynchronously. The listed fields are the ones FacebookProfileCallback
        // reads back.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookProfileCallback(this));
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday,location");
        request.setParameters(parameters);
        request.executeAsync();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
