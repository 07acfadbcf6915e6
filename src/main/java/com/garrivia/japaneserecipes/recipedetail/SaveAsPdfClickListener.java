/*
 * Handles the save-as-PDF button in the same way as the print flow: after logging the click,
 * non-premium users get a trial or upgrade dialog when the premium option exists, and all others
 * save directly with generatePdf("save").
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.AlertDialog;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class SaveAsPdfClickListener implements View.OnClickListener {
    /**
     * Package-visible so PdfTrialClickListener and PdfUpgradeClickListener can reach the adapter.
     */
    final RecipeDetailAdapter recipe;

    SaveAsPdfClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        recipe = recipeDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        try {
            try {
                AppState.trackEvent("Improvements", "save as pdf clicked", recipe.recipe.getRecipeName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!AppState.cookbookPremium && AppState.cookbookPremiumOptionAvailable) {
                // The dialog shows AppState.trialLeftPrint, the same counter the print dialog
                // shows, and both trial listeners call decrementTrialLeft.
                AlertDialog dialog = new AlertDialog.Builder(recipe.context)
                        .setCancelable(true)
                        .setTitle(R.string.premiumFeature)

                        .setMessage(recipe.context.getString(R.string.youHave) + " " + AppState.trialLeftPrint + " " + recipe.context.getString(R.string.youHave2))
                        .setPositiveButton(recipe.context.getString(R.string.trytxt), new PdfTrialClickListener(this))
                        .setNegativeButton(recipe.context.getString(R.string.upgrade), new PdfUpgradeClickListener(this))
                        .create();
                // PdfDialogShowListener disables Try when that counter is 0.
                dialog.setOnShowListener(new PdfDialogShowListener(this));
                dialog.show();

            } else {
                try {
                    recipe.generatePdf("save");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
