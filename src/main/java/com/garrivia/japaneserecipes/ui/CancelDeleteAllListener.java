/*
 * Negative-button handler for the delete-all confirmation; the AlertDialog closes itself on a
 * button press, so onClick does nothing.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class CancelDeleteAllListener implements DialogInterface.OnClickListener {
    final DeleteAllClickListener parent;

    CancelDeleteAllListener(DeleteAllClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
    }
}
