/*
 * Dialog cancel handler that makes the owning fragment's activity go back when the no-connection
 * dialog is dismissed without pressing a button.
 */
package com.garrivia.japaneserecipes.imageSubmission;

import android.content.DialogInterface;

class BackOnCancelListener implements DialogInterface.OnCancelListener {
    final ImageSubmissionFragment fragment;

    BackOnCancelListener(ImageSubmissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            // If the fragment is detached, getActivity() returns null, and the exception is only
            // printed.
            fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
