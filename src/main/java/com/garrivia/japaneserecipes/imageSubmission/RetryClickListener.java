/*
 * Retry-button handler for the no-connection dialog: it checks the network again, then either
 * starts a fresh fetch task on the fragment or shows a new no-connection dialog, so retrying can
 * repeat until a connection is found.
 */
package com.garrivia.japaneserecipes.imageSubmission;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ImageSubmissionFragment fragment;

    RetryClickListener(ImageSubmissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppState.isNetworkConnected(fragment.getContext(), true))
            fragment.new UserImagesTask().execute(new Void[0]);
        else {
            fragment.createNoConnectionDialog().show();
        }
    }
}
