/*
 * Closes the fork confirmation dialog when its Cancel button is pressed, using the AlertDialog
 * stored at construction rather than the DialogInterface passed to onClick.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class CancelForkClickListener implements DialogInterface.OnClickListener {

    final ForkClickListener parent;
    final AlertDialog dialog;

    CancelForkClickListener(ForkClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            this.dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
