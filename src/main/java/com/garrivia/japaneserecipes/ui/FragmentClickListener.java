package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class FragmentClickListener implements DialogInterface.OnClickListener {
    final RecipeFragment fragment;
    FragmentClickListener(RecipeFragment fragment){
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
