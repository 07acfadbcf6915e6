/*
 * Handles Edit in the fork options dialog. It asks the fragment's database to prepare an edit of
 * the recipe code and logs the action to Flurry and AppState.trackEvent. It then closes the
 * options dialog and opens ImportActivity with the code and an '&edit' suffix.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.ImportActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

final class ForkEditClickListener implements View.OnClickListener {
    final ForkOptionsClickListener parent;
    final Dialog dialog;

    ForkEditClickListener(ForkOptionsClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        try {
            // prepareEdit runs first; if it throws, the outer catch skips the logging, the dialog
            // close and the activity start, and the options dialog stays open.
            parent.fragment.database.prepareEdit(parent.fragment.recipe.getRecipeCode());
            Map<String, String> componentFlurryParams = new HashMap<>();

            componentFlurryParams.put("country", AppState.simCountry);
            componentFlurryParams.put("forked name", parent.fragment.recipe.getDuration());
            componentFlurryParams.put("short-code", parent.fragment.recipe.getRecipeCode());
            FlurryAgent.logEvent("My Forks - edit recipe", componentFlurryParams);
            try {
                AppState.trackEvent("Forking","Fork edit", parent.fragment.recipe.getDuration() + " #" + parent.fragment.recipe.getRecipeCode(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.dismiss();
            Intent intent = new Intent(parent.fragment.getActivity(), ImportActivity.class);
            intent.putExtra("title", parent.fragment.getString(R.string.import_edit_title));
            // Unlike the native fork path, no source extra is set here; a code C is sent as
            // C&edit.
            intent.putExtra("url", parent.fragment.recipe.getRecipeCode() + "&edit");

            parent.fragment.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
