/*
 * When the print trial dialog appears, disables its positive Try button once
 * AppState.trialLeftPrint is zero, so only the Upgrade button stays active.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.garrivia.japaneserecipes.helpers.AppState;

class PrintDialogShowListener implements DialogInterface.OnShowListener {
    private final PrintClickListener parent;

    PrintDialogShowListener(PrintClickListener printClickListener) {
        parent = printClickListener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        try {
            if (AppState.trialLeftPrint == 0) {
                // Done in onShow because an AlertDialog's buttons are only available after it is
                // shown.
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
