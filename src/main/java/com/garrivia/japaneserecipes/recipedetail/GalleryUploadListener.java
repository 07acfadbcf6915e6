/*
 * Opens the image-submission activity in gallery mode for the current recipe, then cancels the
 * dialog that hosts this choice and records an "image upload" event. CameraUploadListener does the
 * same but uses the action "camera".
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.imageSubmission.MainActivity;

class GalleryUploadListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    final Dialog dialog;

    GalleryUploadListener(RecipeDetailAdapter recipeScreen, Dialog dialog) {
        this.recipeScreen = recipeScreen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent myIntent = new Intent(recipeScreen.context, MainActivity.class);
            // The extras carry the recipe code as "shortCode", the cookbook id as "userID", and
            // the action string that sets this path apart from the camera one.
            Bundle myBundle = new Bundle();
            myBundle.putString("shortCode", recipeScreen.recipe.getRecipeCode());
            myBundle.putString("userID", AppState.cookBookId);
            myBundle.putString("action", "gallery");
            myIntent.putExtras(myBundle);
            recipeScreen.context.startActivity(myIntent);
            // Cancelled only after startActivity returns; if the launch throws, the dialog stays
            // open.
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Kept in its own try so the event is tracked even when launching the activity failed.
            AppState.trackEvent("image upload", "gallery opened",
                    recipeScreen.recipe.getDuration() + " #" + recipeScreen.recipe.getRecipeCode(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
