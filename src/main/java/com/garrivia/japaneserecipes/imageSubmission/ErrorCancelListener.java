/*
 * Cancel handler for the "no image uploads" dialog shown when parsing fails; it reaches the
 * fragment through the task's field and presses back on its activity.
 */
package com.garrivia.japaneserecipes.imageSubmission;

import android.content.DialogInterface;

class ErrorCancelListener implements DialogInterface.OnCancelListener {
    final ImageSubmissionFragment.UserImagesTask task;

    ErrorCancelListener(ImageSubmissionFragment.UserImagesTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            task.fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
