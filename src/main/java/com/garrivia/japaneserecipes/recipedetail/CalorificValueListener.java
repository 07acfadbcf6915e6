/*
 * Sends the calorific-value click to both analytics services. When a network is reported, it
 * starts the adapter's NutritionDialogTask.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.AsyncTask;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.helpers.AppState;

class CalorificValueListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    CalorificValueListener(RecipeDetailAdapter recipeScreen) {
        this.recipeScreen = recipeScreen;
    }

    @Override
    public void onClick(View v) {
        try {
            AppState.trackEvent("Recipe interactions", "Calorific Value Button",
                    recipeScreen.recipe.getDuration() + " #" + recipeScreen.recipe.getRecipeCode(), false);
            FlurryAgent.logEvent("Calorific Value Button");
            if (AppState.isNetworkConnected(recipeScreen.context, true)) {
                // NutritionDialogTask is an inner class, so it is created through this adapter
                // instance. The thread-pool executor lets it run alongside other AsyncTasks
                // instead of waiting on the default serial executor.
                recipeScreen.new NutritionDialogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
