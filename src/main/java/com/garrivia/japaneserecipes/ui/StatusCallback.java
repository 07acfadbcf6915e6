/*
 * Receives a Google Play services result for the recipe fragment and casts it to Status, which
 * throws ClassCastException for any other Result type; handleStatus checks isSuccess, and neither
 * outcome changes any state.
 */
package com.garrivia.japaneserecipes.ui;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class StatusCallback implements ResultCallback {
    final RecipeFragment fragment;

    StatusCallback(RecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Result result) {
        handleStatus((Status) result);
    }

    public void handleStatus(Status status) {
        if (status.isSuccess()) {

        }

    }

}
