/*
 * Handles the print button: after logging the click, users without premium see a trial dialog when
 * the premium option is offered, and everyone else prints at once through generatePdf("print").
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.AlertDialog;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class PrintClickListener implements View.OnClickListener {
    /**
     * Package-visible because PrintTrialClickListener and PrintUpgradeClickListener reach the
     * adapter through it.
     */
    final RecipeDetailAdapter recipe;

    PrintClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        recipe = recipeDetailAdapter;
    }

    @Override
    public void onClick(View view) {
        try {
            try {
                AppState.trackEvent("Improvements", "print clicked", recipe.recipe.getRecipeName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Premium users, and non-premium users when the premium option is unavailable, skip
            // the dialog and print directly.
            if (!AppState.cookbookPremium && AppState.cookbookPremiumOptionAvailable) {

                AlertDialog dialog = new AlertDialog.Builder(recipe.context)
                        .setCancelable(true)
                        .setTitle(R.string.premiumFeature)

                        .setMessage(recipe.context.getString(R.string.youHave) + " " + AppState.trialLeftPrint + recipe.context.getString(R.string.youHave2))
                        .setPositiveButton(recipe.context.getString(R.string.trytxt), new PrintTrialClickListener(this))
                        .setNegativeButton(recipe.context.getString(R.string.upgrade), new PrintUpgradeClickListener(this))
                        .create();
                // The show listener disables the Try button when trialLeftPrint is 0, leaving only
                // Upgrade active.
                dialog.setOnShowListener(new PrintDialogShowListener(this));
                dialog.show();

            } else {
                try {
                    recipe.generatePdf("print");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
