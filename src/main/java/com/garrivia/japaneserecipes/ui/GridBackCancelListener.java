/*
 * Treats cancelling a dialog as a back press on the grid fragment's activity; if the fragment is
 * detached, the exception is printed and ignored.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class GridBackCancelListener implements DialogInterface.OnCancelListener {
    final GridFragment fragment;
    GridBackCancelListener(GridFragment fragment){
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
