/*
 * Negative-button handler for the no-connection dialog that leaves the screen by pressing back on
 * the fragment's activity, printing any exception raised on the way.
 */
package com.garrivia.japaneserecipes.imageSubmission;

import android.content.DialogInterface;

class BackOnClickListener implements DialogInterface.OnClickListener {
    final ImageSubmissionFragment fragment;

    BackOnClickListener(ImageSubmissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
