/*
 * Receives the result of the app-indexing start call that RecipeFragment.onStart registers it for,
 * casts that result to a Status and checks whether it succeeded; no further action follows in
 * either case.
 */
package com.garrivia.japaneserecipes.ui;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class ActionResultCallback implements ResultCallback {
    final RecipeFragment fragment;

    ActionResultCallback(RecipeFragment recipeFragment) {
        this.fragment = recipeFragment;
    }

    @Override
    public void onResult(Result result) {
        // The cast assumes the pending result is a Status, which holds for the start call that
        // registers this callback.
        onIndexStatus((Status) result);
    }

    public void onIndexStatus(Status status) {
        if (status.isSuccess()) {

        }
    }
}
