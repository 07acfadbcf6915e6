/*
 * Button handler on a CategoryListFragment dialog that sends the host activity back; if the
 * activity is null after the fragment detaches, the exception is only logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class ExitActivityClickListener implements DialogInterface.OnClickListener {
    final CategoryListFragment fragment;

    ExitActivityClickListener(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.getActivity().onBackPressed();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
