package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class AdapterCancelListener implements DialogInterface.OnCancelListener {
    final GridFragment fragment;
    AdapterCancelListener(GridFragment fragment){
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
