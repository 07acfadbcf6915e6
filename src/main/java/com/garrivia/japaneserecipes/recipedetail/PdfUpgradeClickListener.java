/*
 * Upgrade button of the save-as-PDF trial dialog: cancels the dialog, opens the premium page as a
 * deep link titled with the premium_title string through the adapter's fragment manager, then logs
 * the click with the save-as-pdf label.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class PdfUpgradeClickListener implements DialogInterface.OnClickListener {
    private final SaveAsPdfClickListener parent;

    PdfUpgradeClickListener(SaveAsPdfClickListener saveAsPdfClickListener) {
        parent = saveAsPdfClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.cancel();
            MainActivity.openDeepLink("appsite.example/premium", parent.recipe.context.getString(R.string.premium_title), parent.recipe.fragmentManager, false);
            // Tracking is wrapped separately so a logging failure cannot undo the navigation
            // already started.
            try {
                AppState.trackEvent("Improvements", "Upgrade to premium button clicked", "from save as pdf trial", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
