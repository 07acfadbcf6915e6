/*
 * Dialog-cancel handler that runs the host activity's back navigation; if the fragment is
 * detached, getActivity() is null and the exception is only logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class ExitActivityCancelListener implements DialogInterface.OnCancelListener {
    final CategoryListFragment fragment;

    ExitActivityCancelListener(CategoryListFragment fragment) {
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
