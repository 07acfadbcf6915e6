/*
 * Cancel handler for a GridFragment dialog: cancelling runs the activity's back navigation, and
 * any exception, such as a null activity, is logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class ExitNoNetworkCancelListener implements DialogInterface.OnCancelListener {
    final GridFragment fragment;

    ExitNoNetworkCancelListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            fragment.getActivity().onBackPressed();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
