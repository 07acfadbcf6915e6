/*
 * When a dialog is cancelled, such as by Back or an outside tap, forwards a back press to the
 * fragment's activity; errors such as a missing activity are only logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class HomeBackCancelListener implements DialogInterface.OnCancelListener {
    final HomeFragment fragment;

    HomeBackCancelListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        try {
            fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
