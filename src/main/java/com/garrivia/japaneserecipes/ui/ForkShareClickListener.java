/*
 * Handles Share in the fork options dialog. It dismisses the dialog, lets the fragment's
 * shareRecipe do the sharing, and then logs a Fork share event labelled with the getDuration()
 * value, '#' and the recipe code.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.view.View;

import com.garrivia.japaneserecipes.helpers.AppState;

final class ForkShareClickListener implements View.OnClickListener {

    final ForkOptionsClickListener parent;
    final Dialog dialog;

    ForkShareClickListener(ForkOptionsClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
        parent.fragment.shareRecipe();
        try {
            AppState.trackEvent("Forking","Fork share", parent.fragment.recipe.getDuration() + " #" + parent.fragment.recipe.getRecipeCode(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
