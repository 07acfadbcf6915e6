/*
 * Implements OnCancelListener, so it runs when the GridFragment dialog is cancelled, not on every
 * dismiss; it runs back navigation and logs exceptions.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class ExitNoNetworkDismissListener implements DialogInterface.OnCancelListener {
    final GridFragment fragment;

    ExitNoNetworkDismissListener(GridFragment fragment) {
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
