/*
 * Dialog button handler that closes the whole activity hosting the HomeFragment, not just the
 * dialog, when it is pressed.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final HomeFragment fragment;

    FinishOnClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
