/*
 * IndexEndStatusCallback receives a Google Play services API result for a GridFragment, casts it
 * to Status and tests whether the call succeeded.
 */
package com.garrivia.japaneserecipes.ui;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class IndexEndStatusCallback implements ResultCallback {
    final GridFragment fragment;

    IndexEndStatusCallback(GridFragment fragment) {
        this.fragment = fragment;
    }

    public void onResult(Result result) {
        // A result that is not a Status throws ClassCastException here.
        this.handleStatus((Status) result);
    }

    public void handleStatus(Status status) {
        if (status.isSuccess()) {
        }
    }
}
