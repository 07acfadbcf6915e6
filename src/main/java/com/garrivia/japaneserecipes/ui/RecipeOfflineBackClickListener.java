/*
 * Makes a dialog button click act as a back press on the recipe fragment's activity. Which button
 * was pressed is ignored, and exceptions are printed rather than thrown.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class RecipeOfflineBackClickListener implements DialogInterface.OnClickListener {
    final RecipeFragment fragment;
    RecipeOfflineBackClickListener(RecipeFragment fragment){
        this.fragment = fragment;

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
