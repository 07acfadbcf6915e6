package com.garrivia.japaneserecipes.imageSubmission;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Reports the photo upload's answer to the upload screen.
 */
class UploadResponseHandler extends AsyncHttpResponseHandler {

    final MainActivity activity;

    UploadResponseHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Any success status counts as uploaded; the response body is not read.
        activity.showResult(true);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Error statuses and failed connections both end here.
        activity.showResult(false);
    }
}
