/*
 * Response callback for the referral GET request that CTReceiver sends; it keeps a reference to
 * that receiver and ignores both the success and the failure result.
 */
package com.garrivia.japaneserecipes;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class CTResponseHandler extends AsyncHttpResponseHandler {
    final CTReceiver receiver;
    CTResponseHandler(CTReceiver ctReceiver) {
        this.receiver=ctReceiver;
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

    }
}
