package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class FragmentCancelListener implements DialogInterface.OnCancelListener {
    final RecipeFragment fragment;
    FragmentCancelListener(RecipeFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onCancel(DialogInterface arg0) {
        try {
            fragment.getActivity().onBackPressed();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
