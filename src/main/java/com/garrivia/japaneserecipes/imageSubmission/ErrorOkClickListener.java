/*
 * OK-button handler for the dialog shown after a failed parse; like the cancel path, it leaves the
 * screen by pressing back on the task's fragment's activity.
 */
package com.garrivia.japaneserecipes.imageSubmission;

import android.content.DialogInterface;

class ErrorOkClickListener implements DialogInterface.OnClickListener {
    final ImageSubmissionFragment.UserImagesTask task;

    ErrorOkClickListener(ImageSubmissionFragment.UserImagesTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            task.fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
