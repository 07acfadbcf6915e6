/*
 * Confirms a favourite change. It writes the new status locally with 0 as the last argument, then
 * sends a GET request built from the recipe code and status. On success,
 * SetFavouriteResponseHandler writes the entry again with 1.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;
import android.util.Base64;

import com.garrivia.japaneserecipes.models.Recipe;

class SetFavouriteClickListener implements DialogInterface.OnClickListener {
    final GridFragment fragment;
    final Recipe recipe;
    final int favStatus;

    SetFavouriteClickListener(GridFragment fragment, Recipe recipe, int favStatus) {
        this.fragment = fragment;
        this.recipe = recipe;
        this.favStatus = favStatus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.appState.favouritesDb.setFavourite(recipe, favStatus, 0);
        // The base address is decoded at run time, and the app's shared query string goes after
        // the recipe parameters.
        String setFavURL = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT))
                + "?type=setFavourite&page=" + recipe.getRecipeCode() + "&favstatus=" + favStatus + fragment.appState.buildQueryStringAmp();
        fragment.appState.getAsyncClient().get(setFavURL,
                new SetFavouriteResponseHandler(this)
        );
    }
}
