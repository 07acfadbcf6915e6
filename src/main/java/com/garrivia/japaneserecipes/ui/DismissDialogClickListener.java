/*
 * Button handler that only dismisses its own dialog; onClick does not touch the GridFragment it
 * holds.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final GridFragment fragment;

    DismissDialogClickListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
