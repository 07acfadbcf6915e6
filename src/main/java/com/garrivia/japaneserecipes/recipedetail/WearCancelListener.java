/*
 * Cancel button of the first-use watch dialog. It only cancels the dialog and leaves
 * firstWearNotification set, so the tutorial shows again on the next click.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;

class WearCancelListener implements DialogInterface.OnClickListener {

    final AndroidWearListener parent;

    WearCancelListener(AndroidWearListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
