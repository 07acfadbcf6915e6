/*
 * Closes the recipe page when the OK button of the load-error dialog from
 * RecipeFragment.createErrorDialog is pressed, by sending a back press to the host activity; any
 * exception is only logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class RecipeErrorBackClickListener implements DialogInterface.OnClickListener {
    final RecipeFragment fragment;

    RecipeErrorBackClickListener(RecipeFragment recipeFragment) {
        this.fragment = recipeFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
