/*
 * Handles the options dialog's delete-all entry. It opens a confirm/cancel AlertDialog whose
 * buttons get ConfirmDeleteAllListener and CancelDeleteAllListener. Those listeners reach the
 * adapter and row position through this object's parent.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.garrivia.japaneserecipes.R;

class DeleteAllClickListener implements View.OnClickListener {
    final RecipeOptionsClickListener parent;
    final Dialog dialog;

    DeleteAllClickListener(RecipeOptionsClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(
                parent.adapter.owner.getActivity())
                .setTitle(
                        parent.adapter.owner
                                .getString(R.string.confirm))
                .setMessage(

                        parent.adapter.owner
                                .getString(R.string.delete_all_shoplist))
                .setPositiveButton(
                        parent.adapter.owner.getString(R.string.delete),
                        new ConfirmDeleteAllListener(this))
                .setNegativeButton(
                        parent.adapter.owner.getString(R.string.cancel),
                        new CancelDeleteAllListener(this))
                .show();
        // The options dialog is cancelled after the confirm dialog is shown; the confirm dialog is
        // a separate window and stays open.
        dialog.cancel();
    }
}
