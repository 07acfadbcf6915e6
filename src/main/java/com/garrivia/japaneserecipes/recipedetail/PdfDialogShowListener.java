/*
 * When the save-as-PDF trial dialog appears, disables its positive Try button once
 * AppState.trialLeftPrint is zero, leaving Upgrade usable.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.garrivia.japaneserecipes.helpers.AppState;

class PdfDialogShowListener implements DialogInterface.OnShowListener {
    private final SaveAsPdfClickListener parent;

    PdfDialogShowListener(SaveAsPdfClickListener saveAsPdfClickListener) {
        parent = saveAsPdfClickListener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        try {
            if (AppState.trialLeftPrint == 0) {
                // AlertDialog buttons are only available once the dialog is shown, which is why
                // this check runs in onShow rather than before show().
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
