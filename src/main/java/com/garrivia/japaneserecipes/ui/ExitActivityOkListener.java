/*
 * Another CategoryListFragment dialog button handler that runs back navigation; the null activity
 * of a detached fragment is caught and logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class ExitActivityOkListener implements DialogInterface.OnClickListener {
    final CategoryListFragment fragment;

    ExitActivityOkListener(CategoryListFragment fragment) {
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
