package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class RecipeOfflineBackClickListener implements DialogInterface.OnClickListener {
    final RecipeFragment fragment;
    RecipeOfflineBackClickListener(RecipeFragment fragment){
        this.fragment = fragment;

    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            fragment.getActivity().onBackPressed();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
