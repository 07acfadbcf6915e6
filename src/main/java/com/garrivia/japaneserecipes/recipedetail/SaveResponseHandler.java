package com.garrivia.japaneserecipes.recipedetail;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.garrivia.japaneserecipes.models.Recipe;

import org.apache.http.Header;

/**
 * Callback for a favourite save request; records success in the local store.
 */
class SaveResponseHandler extends AsyncHttpResponseHandler {
    private final RecipeDetailAdapter adapter;
    private final int favStatus;
    private final Recipe recipeItem;

    SaveResponseHandler(RecipeDetailAdapter recipeDetailAdapter, final Recipe recipe, int favStatus) {
        adapter = recipeDetailAdapter;
        recipeItem = recipe;
        this.favStatus = favStatus;
    }

    @Override
    public void onStart() {
        // called before request is started
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        adapter.recipeStore.open();
        // favStatus is passed as the favourite flag, with 1 marking it synced.
        adapter.recipeStore.updateFavourite(recipeItem, favStatus, 1);
        adapter.recipeStore.close();
    }

    /**
     * A failure leaves the store unchanged, so the item stays marked unsynced.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // called when the request fails
    }


    @Override
    public void onRetry(int retryNo) {
        // called when request is retried
    }
}
