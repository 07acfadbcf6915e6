/*
 * Copies a successful HTTP response body, as a String, into the SplashTask's jsonResponse field.
 * On failure nothing is set, so the field keeps whatever value it had.
 */
package com.garrivia.japaneserecipes.Activities;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class StringResponseHandler extends AsyncHttpResponseHandler {
    private final MainActivity.SplashTask host;

    StringResponseHandler(MainActivity.SplashTask _host) {
        this.host = _host;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        this.host.jsonResponse = new String(responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }

}
