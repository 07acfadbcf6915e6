/*
 * Runs when the user confirms deleting a forked recipe. It asks the RecipeFragment, reached
 * through ForkDeleteClickListener and ForkOptionsClickListener, to delete by recipe code, then
 * logs the deletion to Flurry and through AppState.trackEvent.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final ForkDeleteClickListener parent;

    ConfirmDeleteListener(ForkDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        // The delete is requested before any logging, so a logging exception cannot undo it; only
        // trackEvent is guarded by try.
        parent.parent.fragment.deleteRebound(parent.parent.fragment.recipe.getRecipeCode());
        Map<String, String> componentFlurryParams = new HashMap<>();

        componentFlurryParams.put("country", AppState.simCountry);
        componentFlurryParams.put("short-code", parent.parent.fragment.recipe.getRecipeCode());
        componentFlurryParams.put("forked name", parent.parent.fragment.recipe.getDuration());
        FlurryAgent.logEvent("My Forks - delete", componentFlurryParams);
        try {
            // The label is the getDuration() value, a space, '#' and the recipe code.
            AppState.trackEvent("Forking","Fork delete", parent.parent.fragment.recipe.getDuration() + " #" + parent.parent.fragment.recipe.getRecipeCode(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
