package com.garrivia.japaneserecipes.helpers;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * A response handler that discards both success and failure, for requests whose result is not
 * needed.
 */
class SilentResponseHandler extends AsyncHttpResponseHandler {

	final AppState analytics;

	SilentResponseHandler(AppState analytics) {
		this.analytics = analytics;
	}

	@Override
	public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
	}

	@Override
	public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
	}
}
