/*
 * Try button of the print trial dialog: prints the recipe and consumes one trial.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class PrintTrialClickListener implements DialogInterface.OnClickListener {
    private final PrintClickListener parent;

    PrintTrialClickListener(PrintClickListener printClickListener) {
        parent = printClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Guards against a zero count even though the show listener normally disables this
            // button by then.
            if (AppState.trialLeftPrint != 0) {
                try {
                    parent.recipe.generatePdf("print");
                    // Decremented only after generatePdf returns normally, so a failed print keeps
                    // the trial.
                    AppState.decrementTrialLeft();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
