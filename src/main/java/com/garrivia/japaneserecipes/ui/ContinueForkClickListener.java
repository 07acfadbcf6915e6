/*
 * Handles Continue in the fork confirmation. It closes the dialog, logs a native-fork event to
 * Flurry and AppState.trackEvent, then opens ImportActivity in native-import mode for the current
 * recipe. The body matches NativeForkYesListener except that it leaves the first-fork flag
 * unchanged.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.ImportActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

final class ContinueForkClickListener implements DialogInterface.OnClickListener {
    final ForkClickListener parent;
    final AlertDialog dialog;

    ContinueForkClickListener(ForkClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.dialog.cancel();
        Map<String, String> componentFlurryParams = new HashMap<>();

        componentFlurryParams.put("recipe name", parent.fragment.recipe.getDuration());
        componentFlurryParams.put("recipe url", parent.fragment.recipe.getRecipeCode());
        componentFlurryParams.put("country", AppState.simCountry);

        FlurryAgent.logEvent("Forking Native Recipe", componentFlurryParams);
        try {
            // A failing trackEvent is printed and ignored, so ImportActivity still starts.
            AppState.trackEvent("Forking","New native fork Invoked", parent.fragment.recipe.getDuration() + " #" + parent.fragment.recipe.getRecipeCode(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(parent.fragment.getActivity(), ImportActivity.class);
        intent.putExtra("title", parent.fragment.getString(R.string.import_edit_title));
        intent.putExtra("source", "nativeImport");
        // The recipe code gets '&isnative=1' appended, so a code C arrives as C&isnative=1
        // alongside source nativeImport.
        intent.putExtra("url", parent.fragment.recipe.getRecipeCode() + "&isnative=1");
        parent.fragment.startActivity(intent);
    }
}
