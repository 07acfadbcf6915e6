package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

/**
 * Cancelling the empty favourites dialog leaves the grid the same way as pressing back.
 */
class BackOnCancelListener implements DialogInterface.OnCancelListener {
    final RecipeSearchResponseHandler handler;

    BackOnCancelListener(RecipeSearchResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // getActivity() is null once the fragment is detached; the exception is logged and nothing
        // else happens.
        try {
            handler.fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
