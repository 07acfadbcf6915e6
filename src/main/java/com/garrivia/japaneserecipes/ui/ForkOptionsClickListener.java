/*
 * Shows the options menu for a forked recipe as a cancelable, title-less Dialog built from
 * import_view_options. It wires the Share, Edit, Delete and View source entries to their
 * listeners, and each listener receives this object, to reach the fragment, and the dialog, so it
 * can dismiss it. Opening the menu is logged to Flurry and AppState.trackEvent.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

final class ForkOptionsClickListener implements View.OnClickListener {
    final RecipeFragment fragment;

    ForkOptionsClickListener(RecipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            Dialog iDialog = new Dialog(fragment.getActivity());
            iDialog.setCancelable(true);
            iDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            iDialog.setContentView(R.layout.import_view_options);
            iDialog.show();
            // The entries exist once setContentView has inflated the layout; an id missing from it
            // yields null, and the setOnClickListener call below then throws into the outer catch.
            TextView editView = (TextView) iDialog.findViewById(R.id.edit_import);
            TextView deleteView = (TextView) iDialog.findViewById(R.id.delete_recipe);
            TextView shareView = (TextView) iDialog.findViewById(R.id.share_recipe_txt);
            TextView viewSourceView = (TextView) iDialog.findViewById(R.id.view_source);

            try {
                // View source is hidden when the source URL is null or empty;
                // ViewSourceClickListener repeats this check before opening anything.
                if (fragment.recipe.getSourceUrl() == null || fragment.recipe.getSourceUrl().isEmpty()) {
                    viewSourceView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Map<String, String> componentFlurryParams = new HashMap<>();

            componentFlurryParams.put("country", AppState.simCountry);
            componentFlurryParams.put("short-code", fragment.recipe.getRecipeCode());
            componentFlurryParams.put("forked name", fragment.recipe.getDuration());
            FlurryAgent.logEvent("My Forks Options", componentFlurryParams);
            try {
                AppState.trackEvent("Forking","Fork options button", fragment.recipe.getDuration() + " #" + fragment.recipe.getRecipeCode(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            shareView.setOnClickListener(new ForkShareClickListener(this, iDialog));

            editView.setOnClickListener(new ForkEditClickListener(this, iDialog));

            deleteView.setOnClickListener(new ForkDeleteClickListener(this, iDialog));

            // The hidden View source entry still gets its listener; with an empty URL that
            // listener only dismisses the dialog.
            viewSourceView.setOnClickListener(new ViewSourceClickListener(this, iDialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
