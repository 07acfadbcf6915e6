/*
 * Closes the recipe page when the load-error dialog from RecipeFragment.createErrorDialog is
 * cancelled, by sending a back press to the host activity; any exception, such as from a detached
 * fragment with no activity, is only logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class RecipeErrorBackCancelListener implements DialogInterface.OnCancelListener {
    final RecipeFragment fragment;

    RecipeErrorBackCancelListener(RecipeFragment recipeFragment) {
        this.fragment = recipeFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
