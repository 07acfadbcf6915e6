/*
 * Toggles the shown recipe's favourite state in the local recipe store, swaps the heart icon,
 * shows a Snackbar and tells the adapter through setFavourite. Favouriting also raises the
 * app-wide favourite count, logs events through AppState, Flurry and Firebase, and offers a "view
 * all" action handled by ViewFavouritesClickListener; unfavouriting marks the favourites as
 * changed.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class FavouriteClickListener implements View.OnClickListener {
    /**
     * Package-visible so ViewFavouritesClickListener can reach the adapter's fragment manager and
     * context.
     */
    final RecipeDetailAdapter adapter;
    private final RecipeDetailAdapter.VideoHolder viewHolder;

    FavouriteClickListener(RecipeDetailAdapter recipeDetailAdapter, RecipeDetailAdapter.VideoHolder videoHolder) {
        adapter = recipeDetailAdapter;
        viewHolder = videoHolder;
    }

    @Override
    public void onClick(View view) {
        try {
            // The store is opened before the lookup and closed only after either branch finishes.
            adapter.recipeStore.open();

            if (!adapter.recipeStore.isFavourite(adapter.recipe)) {
                viewHolder.favouriteButton.setImageResource(R.drawable.favred);
                // The third argument is 0 here, whereas SaveResponseHandler writes 1 once its
                // request succeeds.
                adapter.recipeStore.updateFavourite(adapter.recipe, 1, 0);

                String content = adapter.context.getString(R.string.save_fav_offline);

                // The count is read before it is incremented: the first two favourites (count 0
                // and 1) show save_fav_offline, and from the third (count 2) on, fav_set_message.
                if (AppState.favCount >= 2) {
                    content = adapter.context.getString(R.string.fav_set_message);
                }

                AppState.incrementFavCount();

                Snackbar.make(viewHolder.titleText, content, Snackbar.LENGTH_LONG)
                        .setAction(adapter.context.getString(R.string.view_all), new ViewFavouritesClickListener(this))
                        .show();


                adapter.setFavourite(1, adapter.recipe);
                try {
                    AppState.trackEvent("Recipe interactions", "Recipe Favourited", adapter.recipe.getRecipeName() + " #" + adapter.recipe.getRecipeCode(), false);
                    AppState.trackEvent("Recipe interactions", "Recipe Favourited  country-" + AppState.simCountry, adapter.recipe.getRecipeName() + " #" + adapter.recipe.getRecipeCode(), false);
                    FlurryAgent.logEvent("Recipe Favorited");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Firebase logging needs adapter.context to be a MainActivity; a failure here
                    // is caught without undoing the favourite.
                    Bundle params = new Bundle();
                    params.putString("content_type", "favourites");
                    params.putString("item_id", adapter.recipe.getRecipeName());
                    ((MainActivity) adapter.context).firebaseAnalytics.logEvent("select_content", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolder.favouriteButton.setImageResource(R.drawable.favwhite);
                adapter.recipeStore.updateFavourite(adapter.recipe, 0, 0);
                // The removal Snackbar is anchored to adapter.fab rather than the title text.
                Snackbar.make(adapter.fab, adapter.context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                // Only removal sets this flag; adding a favourite leaves it untouched.
                AppState.favouritesChanged = true;
                adapter.setFavourite(0, adapter.recipe);
                try {
                    AppState.trackEvent("Recipe interactions", "Recipe Un-Favourited", adapter.recipe.getRecipeName() + " #" + adapter.recipe.getRecipeCode(), false);
                    FlurryAgent.logEvent("Recipe Un-Favorited");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            adapter.recipeStore.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
