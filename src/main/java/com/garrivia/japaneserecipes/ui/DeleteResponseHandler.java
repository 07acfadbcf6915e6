/*
 * Handles the HTTP reply to the delete request sent by RecipeFragment.deleteRebound. On a success
 * reply it removes the recipe with the same tag from the local database, shows a confirmation
 * snackbar through MainActivity and then navigates back. A failure reply changes nothing.
 */
package com.garrivia.japaneserecipes.ui;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;

import org.apache.http.Header;

class DeleteResponseHandler extends AsyncHttpResponseHandler {
    final RecipeFragment fragment;
    final String tag;
    DeleteResponseHandler(RecipeFragment recipeFragment, String tagValue) {
        this.fragment = recipeFragment;
        this.tag = tagValue;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            // The local row is removed only after the server answers with success, so a failed
            // request leaves the database as it was.
            fragment.database.deleteRecipe(tag);
            ((MainActivity) fragment.getActivity()).showSnackbar(fragment.getString(R.string.import_deleted), false, null, "", "");
            try {
                fragment.getActivity().onBackPressed();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorDetails, Throwable e) {
    }
}
