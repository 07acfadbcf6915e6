/*
 * Takes the refKey from the server reply, saves it in the "referalid" preference and copies it
 * into four static AppState fields. A failed request or an unparsable reply leaves everything
 * unchanged.
 */
package com.garrivia.japaneserecipes.Activities;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.helpers.AppState;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A basic response handler that will try to get referralid and store it to shared preferences
 */
class ReferralResponseHandler extends AsyncHttpResponseHandler {

  final MainActivity activity;

  ReferralResponseHandler(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(int i, Header[] headers, byte[] bytes) {
    try {
      String json_string = new String(bytes);

      JSONObject res = new JSONObject(json_string);
      // getString throws when refKey is absent, so the catch handles a missing key. The check
      // below then only filters out an empty value.
      String refKey = res.getString("refKey");

      if (refKey != null && !refKey.isEmpty()) {
        AppState.prefs.edit().putString("referalid", refKey).apply();
        AppState.referalId = AppState.referralKey = AppState.inviteCode = AppState.inviteUrl = refKey;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
    // Do nothing silently
  }
}
