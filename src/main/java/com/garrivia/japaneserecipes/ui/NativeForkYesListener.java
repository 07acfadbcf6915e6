/*
 * Handles No, the negative button, on the first-fork tutorial prompt: the tutorial is skipped but
 * the fork still starts. It cancels the prompt, clears the first-fork flag so later presses get
 * the plain confirmation, and logs the same native-fork events as ContinueForkClickListener. It
 * then opens ImportActivity in native-import mode.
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

final class NativeForkYesListener implements DialogInterface.OnClickListener {
    final ForkClickListener parent;
    final AlertDialog dialog;

    NativeForkYesListener(ForkClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        this.dialog.cancel();
        AppState.setFirstFork(false);
        Map<String, String> componentFlurryParams = new HashMap<>();

        componentFlurryParams.put("recipe name", parent.fragment.recipe.getDuration());
        componentFlurryParams.put("recipe url", parent.fragment.recipe.getRecipeCode());
        componentFlurryParams.put("country", AppState.simCountry);

        FlurryAgent.logEvent("Forking Native Recipe", componentFlurryParams);
        // A failing trackEvent is printed and ignored, so the import still opens.
        try {
            AppState.trackEvent("Forking","New native fork Invoked", parent.fragment.recipe.getDuration() + " #" + parent.fragment.recipe.getRecipeCode(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(parent.fragment.getActivity(), ImportActivity.class);

        intent.putExtra("title", parent.fragment.getString(R.string.import_edit_title));
        intent.putExtra("source", "nativeImport");
        // The recipe code gets '&isnative=1' appended, so a code C arrives as C&isnative=1, with
        // source set to nativeImport.
        intent.putExtra("url", parent.fragment.recipe.getRecipeCode() + "&isnative=1");
        parent.fragment.startActivity(intent);
    }
}
