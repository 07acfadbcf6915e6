/*
 * Try button of the save-as-PDF trial dialog: saves the recipe as a PDF, then uses up one trial.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class PdfTrialClickListener implements DialogInterface.OnClickListener {
    private final SaveAsPdfClickListener parent;

    PdfTrialClickListener(SaveAsPdfClickListener saveAsPdfClickListener) {
        parent = saveAsPdfClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            try {
                parent.recipe.generatePdf("save");
                // Runs only if generatePdf returned normally; the count is not checked here, as
                // PdfDialogShowListener disables this button at zero.
                AppState.decrementTrialLeft();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
