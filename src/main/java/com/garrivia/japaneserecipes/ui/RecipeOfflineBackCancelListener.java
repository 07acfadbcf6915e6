/*
 * Turns cancelling a dialog into a back press on the recipe fragment's activity; any exception,
 * such as one from a detached fragment, is printed.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class RecipeOfflineBackCancelListener implements DialogInterface.OnCancelListener {
    final RecipeFragment fragment;
    RecipeOfflineBackCancelListener(RecipeFragment fragment){
        this.fragment = fragment;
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
