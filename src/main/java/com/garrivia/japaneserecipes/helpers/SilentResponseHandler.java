/*
 * Async HTTP response handler whose success and failure callbacks are both empty, so any request
 * using it ignores status, headers and body.
 */
package com.garrivia.japaneserecipes.helpers;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class SilentResponseHandler extends AsyncHttpResponseHandler {

	final AppState appState;

	SilentResponseHandler(AppState appState) {
		this.appState = appState;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}
}
