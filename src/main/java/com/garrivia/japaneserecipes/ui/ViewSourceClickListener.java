/*
 * Handles View source in the fork options dialog. It dismisses the dialog and, when the recipe has
 * a non-empty source URL, logs the view to Flurry and AppState.trackEvent, then opens the URL
 * through AppState.openUrl with the fragment's activity.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

final class ViewSourceClickListener implements View.OnClickListener {
    final ForkOptionsClickListener parent;
    final Dialog dialog;

    ViewSourceClickListener(ForkOptionsClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // The dialog is dismissed before the URL check, so it closes even when there is no URL
            // and nothing else runs.
            dialog.dismiss();
            if (parent.fragment.recipe.getSourceUrl() != null && !parent.fragment.recipe.getSourceUrl().isEmpty()) {
                Map<String, String> componentFlurryParams = new HashMap<>();

                componentFlurryParams.put("country", AppState.simCountry);
                componentFlurryParams.put("short-code", parent.fragment.recipe.getRecipeCode());
                componentFlurryParams.put("url", parent.fragment.recipe.getSourceUrl());
                componentFlurryParams.put("forked name", parent.fragment.recipe.getDuration());
                // From this listener, native is always sent as 0.
                componentFlurryParams.put("native", "0");
                FlurryAgent.logEvent("My Forks - view source", componentFlurryParams);
                try {
                    AppState.trackEvent("Forking","Fork viewSource", parent.fragment.recipe.getDuration() + " #" + parent.fragment.recipe.getRecipeCode(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The URL opens after logging; a trackEvent failure is caught just above, so it
                // does not prevent the open.
                AppState.openUrl(parent.fragment.recipe.getSourceUrl(),parent.fragment.getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
