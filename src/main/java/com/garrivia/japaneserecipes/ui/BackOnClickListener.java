package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

/**
 * The OK button of the empty favourites dialog leaves the grid by simulating back.
 */
class BackOnClickListener implements DialogInterface.OnClickListener {
    final RecipeSearchResponseHandler handler;

    BackOnClickListener(RecipeSearchResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is not checked. A detached fragment only logs the exception.
        try {
            handler.fragment.getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
