/*
 * Handles the add-image button: a logged-in user gets the adapter's upload dialog and an analytics
 * event, while a logged-out user gets the login dialog only when a network connection is present;
 * otherwise the tap does nothing.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

class AddImageClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter adapter;

    AddImageClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(View v) {
        try {
            if (AppState.loggedIn) {
                // The upload dialog and the tracking call sit in separate try blocks, so a failing
                // dialog still logs the event.
                try {
                    adapter.showUploadDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppState.trackEvent("image upload", "add image button", adapter.recipe.getRecipeName() + " #" + adapter.recipe.getRecipeCode(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppState.isNetworkConnected(adapter.context, false)) {
                // adapter.context must be a MainActivity; any other context throws
                // ClassCastException, which is caught and printed.
                try {
                    ((MainActivity) adapter.context).showLoginDialog();
                } catch (Exception le) {
                    le.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
