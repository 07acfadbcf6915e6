/*
 * Click handler for the watch button. On first use, while AppState.firstWearNotification is set,
 * it shows a tutorial dialog. That dialog's continue button goes to WearContinueListener and its
 * cancel button goes to WearCancelListener. Once the flag is cleared, it calls the adapter's
 * showWearNotification directly. The click is sent to both analytics services in a separate try,
 * so it is tracked even when showing the dialog or the notification throws.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.AlertDialog;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class AndroidWearListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    AndroidWearListener(RecipeDetailAdapter recipeScreen) {
        this.recipeScreen = recipeScreen;
    }

    @Override
    public void onClick(View v) {
        try {
            // Only WearContinueListener clears this flag, so a user who cancels sees the tutorial
            // again on the next click.
            if (AppState.firstWearNotification) {
                new AlertDialog.Builder(recipeScreen.context)
                        .setTitle(recipeScreen.context.getString(R.string.open_on_watch))
                        .setMessage(recipeScreen.context.getString(R.string.watch_tutorial))
                        .setPositiveButton(
                            R.string.continueButton,
                            new WearContinueListener(this)
                        )
                        .setNegativeButton(
                            R.string.cancel,
                            new WearCancelListener(this)
                        )
                        .setIcon(R.drawable.watch)
                        .show();
            } else {
                recipeScreen.showWearNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The label joins duration and recipe code; a duration of 30 and the code X1 give "30
            // #X1".
            AppState.trackEvent("Recipe interactions", "Android Wear Button",
                    recipeScreen.recipe.getDuration() + " #" + recipeScreen.recipe.getRecipeCode(), false);
            FlurryAgent.logEvent("Android Wear Button");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
