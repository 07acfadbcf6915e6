/*
 * Handles Delete in the fork options dialog. It closes that dialog and opens a cancelable
 * confirmation, whose Delete button runs ConfirmDeleteListener and whose Cancel button runs
 * CancelDeleteListener.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.garrivia.japaneserecipes.R;

final class ForkDeleteClickListener implements View.OnClickListener {
    final ForkOptionsClickListener parent;
    final Dialog dialog;

    ForkDeleteClickListener(ForkOptionsClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // The options dialog is dismissed first, so cancelling the confirmation does not bring the
        // options menu back.
        dialog.dismiss();
        new AlertDialog.Builder(parent.fragment.getActivity())
                .setTitle(parent.fragment.getString(R.string.confirm))
                .setCancelable(true)
                .setMessage(parent.fragment.getString(R.string.import_delete_confirm))
                .setPositiveButton(parent.fragment.getString(R.string.delete), new ConfirmDeleteListener(this))
                .setNegativeButton(parent.fragment.getString(R.string.cancel), new CancelDeleteListener(this))
                .show();

    }
}
