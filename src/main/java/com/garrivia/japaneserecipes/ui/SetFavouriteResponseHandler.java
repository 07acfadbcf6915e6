/*
 * Finishes a favourite change after the server replies. It stores the local entry again with 1 as
 * the last argument, then branches on favStatus. Status 0 shows an unset snackbar, logs, and in
 * the favourites list drops the recipe from the grid. Any other status increments the favourite
 * count and shows a snackbar whose action opens favourites. Failures and retries do nothing, so
 * the entry stays as SetFavouriteClickListener wrote it.
 */
package com.garrivia.japaneserecipes.ui;

import android.support.design.widget.Snackbar;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import org.apache.http.Header;

class SetFavouriteResponseHandler extends AsyncHttpResponseHandler {
    final SetFavouriteClickListener parent;

    SetFavouriteResponseHandler(SetFavouriteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {

        try {
            // The database is opened just for this write and closed right after it.
            parent.fragment.appState.favouritesDb.open();
            parent.fragment.appState.favouritesDb.setFavourite(parent.recipe, parent.favStatus, 1);
            parent.fragment.appState.favouritesDb.close();
            if (parent.favStatus == 0) {
                Snackbar.make(parent.fragment.recipeGrid,
                        parent.fragment.getString(
                                R.string.fav_unset_message), Snackbar.LENGTH_SHORT)
                        .show();     try{
                    AppState.trackEvent(parent.fragment.analyticsEvent,"Recipe Un-Favourited",parent.recipe.getRecipeName()+" #"+parent.recipe.getRecipeCode(),false);
                    FlurryAgent.logEvent("Recipe Un-Favorited");
                }catch(Exception e){
                    e.printStackTrace();
                }

                try{
                    // Only the favourites list removes the recipe; other lists keep it in place.
                    if(parent.fragment.listType!=null&&parent.fragment.listType.equals("favourites")){
                        parent.fragment.recipes.remove(parent.recipe);
                        // itemTypes loses its last entry, so its length drops by one along with
                        // recipes; for example, 5 recipes and 5 types become 4 and 4.
                        parent.fragment.itemTypes.remove(parent.fragment.itemTypes.size()-1);
                        // notifyDataSetChanged redraws the grid from the shortened lists.
                        parent.fragment.adapter.notifyDataSetChanged();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            } else {
                // Counts each successful favourite through AppState; an unset does not decrement
                // the count.
                AppState.incrementFavCount();
                Snackbar.make(parent.fragment.recipeGrid,
                        parent.fragment.getString(
                                R.string.fav_set_message), Snackbar.LENGTH_LONG
                )
                        .setAction(parent.fragment.getString(R.string.view_all),
                                new FavouritesOpenListener(this)
                        )
                        .show();
                try{
                    // Three events are logged with the same label; the third puts the SIM country
                    // in its action.
                    AppState.trackEvent(parent.fragment.analyticsEvent,"Recipe Favourited from longclick",parent.recipe.getRecipeName()+" #"+parent.recipe.getRecipeCode(),false);
                    AppState.trackEvent(parent.fragment.analyticsEvent,"Recipe Favourited",parent.recipe.getRecipeName()+" #"+parent.recipe.getRecipeCode(),false);
                    AppState.trackEvent(parent.fragment.analyticsEvent,"Recipe Favourited  country-"+AppState.simCountry,parent.recipe.getRecipeName()+" #"+parent.recipe.getRecipeCode(),false);
                    FlurryAgent.logEvent("Recipe Favorited");
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
    }

    @Override
    public void onRetry(int retryNo) {
    }
}
