/*
 * Handles Cancel in the delete confirmation built by ForkDeleteClickListener; it does nothing
 * itself, and the AlertDialog button closes the dialog by default.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener {
    final ForkDeleteClickListener parent;

    CancelDeleteListener(ForkDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
