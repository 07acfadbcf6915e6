/*
 * Button handler for a GridFragment dialog that leaves the screen through the activity's back
 * navigation; exceptions are caught and logged.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class ExitNoNetworkClickListener implements DialogInterface.OnClickListener {
    final GridFragment fragment;

    ExitNoNetworkClickListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            fragment.getActivity().onBackPressed();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
