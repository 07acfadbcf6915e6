package com.garrivia.japaneserecipes.helpers;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Discards every response just like SilentResponseHandler, and exists as a separate class with the
 * same behaviour.
 */
class SilentResponseHandlerAlt extends AsyncHttpResponseHandler {

	final AppState analytics;

	SilentResponseHandlerAlt(AppState analytics) {
		this.analytics = analytics;
	}
	@Override
	public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
	}

	@Override
	public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
	}
}
