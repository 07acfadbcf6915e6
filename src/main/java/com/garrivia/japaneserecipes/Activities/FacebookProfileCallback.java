/*
 * Turns the Graph API profile reply into a signup request and a saved local profile. It builds a
 * query string in the activity's shared signUpParams field, with one optional parameter per
 * profile field, and appends the app-wide parameters from AppState. It then starts the activity's
 * SignUpTask on the thread-pool executor. After that it saves the profile, shows a toast, reloads
 * the login state and refreshes the profile views. A response that carries an error does nothing.
 */
package com.garrivia.japaneserecipes.Activities;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.net.URLEncoder;

import org.json.JSONObject;

class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

  final FacebookLoginCallback loginCallback;

  FacebookProfileCallback(FacebookLoginCallback loginCallback) {
    this.loginCallback = loginCallback;
  }

  @Override
  public void onCompleted(JSONObject object, GraphResponse response) {
    Log.v("LoginActivity", response.toString());

    try {
      if (response.getError() == null) {
        // The field is reset first so parameters from an earlier login do not accumulate. For a
        // reply with name "A B" and id "42" only, the field becomes
        // ?username=A+B&firstname=A+B&ID=42 before the platform part is added.
        this.loginCallback.activity.signUpParams = "";
        String username = "";
        // Each field is read in its own try, so a missing field drops only that parameter.
        // Username, email and id fall back to empty strings for the profile saved below.
        try {
          username = object.getString("name");
          loginCallback.activity.signUpParams += "?username=" + URLEncoder.encode(username);
        } catch (Exception e) {
          e.printStackTrace();
          username = "";
        }

        try {
          String firstName = object.getString("name");
          loginCallback.activity.signUpParams += "&firstname=" + URLEncoder.encode(firstName);
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          String birthday = object.getString("birthday");
          loginCallback.activity.signUpParams += "&birthday=" + URLEncoder.encode(birthday);
        } catch (Exception e) {
          e.printStackTrace();
        }

        String email = "";
        try {
          email = object.getString("email");
          loginCallback.activity.signUpParams += "&platform_email=" + URLEncoder.encode(email);
        } catch (Exception e) {
          e.printStackTrace();
          email = "";
        }

        String id = "";
        try {
          id = object.getString("id");
          loginCallback.activity.signUpParams += "&ID=" + URLEncoder.encode(id);
        } catch (Exception e) {
          id = "";
          e.printStackTrace();
        }

        try {
          String gender = object.getString("gender");
          loginCallback.activity.signUpParams += "&gender=" + URLEncoder.encode(gender);
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          // location is a nested object and only its name is sent. The whole parameter is skipped
          // if either level is missing.
          JSONObject location = object.getJSONObject("location");
          String locationStr = location.getString("name");
          loginCallback.activity.signUpParams += "&location=" + URLEncoder.encode(locationStr);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // appState may not exist yet when this reply arrives, so it is built from the application
        // context and the activity's appConfig before its query-string helper is used.
        if (loginCallback.activity.appState == null)
          loginCallback.activity.appState = new AppState(loginCallback.activity.getApplicationContext(), loginCallback.activity.appConfig);


        loginCallback.activity.signUpParams += "&platform=Facebook" + loginCallback.activity.appState.buildQueryStringAmp();

        // The base endpoint is held Base64-encoded and decoded at runtime. The full URL is the
        // base, then signUpParams, then &type=signup, then the AppState parameters.
        String s_url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvdXNlci5waHA=", Base64.DEFAULT));

        MainActivity.SignUpTask signupTask = loginCallback.activity.new SignUpTask(s_url + loginCallback.activity.signUpParams + "&type=signup" + loginCallback.activity.appState.buildQueryStringAmp());
        // THREAD_POOL_EXECUTOR lets the signup run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        signupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The profile picture URL is derived from the id and saved with the name and email.
        String profImgUrl = "https://graph.facebook.com/" + id + "/picture?type=large";

        loginCallback.activity.appState.saveUserProfile(username, email, profImgUrl, "");
        Toast.makeText(loginCallback.activity.getApplicationContext(), "Signed in as " + username, Toast.LENGTH_LONG).show();
        // This runs after saveUserProfile, so the reload comes after the new profile is stored and
        // before the views are refreshed.
        loginCallback.activity.appState.loadLoginState();
        loginCallback.activity.updateProfileViews(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
