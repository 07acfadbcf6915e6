/*
 * Toggles the favourite state of the recipe on the detail screen when the favourite button is
 * tapped. If the showcase tip is still up, it is torn down first and the main image is reloaded.
 * The stored state is read and written through the adapter's recipeStore between openDatabase and
 * closeDatabase. The button icon and the adapter are then updated, a snackbar confirms the change,
 * and analytics events are logged.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class MainImageFavouriteClickListener implements View.OnClickListener {
    final RecipeDetailAdapter adapter;
    final RecipeDetailAdapter.ImageHolder holder;

    MainImageFavouriteClickListener(RecipeDetailAdapter recipeDetailAdapter, RecipeDetailAdapter.ImageHolder imageHolder) {
        this.adapter = recipeDetailAdapter;
        this.holder = imageHolder;
    }

    @Override
    public void onClick(View view) {
        // Clearing tipShown first means later taps skip this block even if the cleanup throws.
        if (this.adapter.tipShown) {
            try {
                this.adapter.tipShown = false;
                if (this.adapter.showcaseView != null) {
                    this.adapter.showcaseView.cleanUp();
                    try {
                        this.adapter.imageLoader.displayImage(this.adapter.recipe.getImageUrl(), this.holder.mainImage, this.adapter.displayOptions);
                        // Tags the image view with the URL that was just requested for it.
                        this.holder.mainImage.setTag(this.adapter.recipe.getImageUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        try {
            this.adapter.recipeStore.openDatabase();
            // The current stored state decides the direction: a recipe not yet saved becomes a
            // favourite, and a saved one is removed.
            if (!this.adapter.recipeStore.isFavourite(this.adapter.recipe)) {
                this.holder.favouriteButton.setImageResource(R.drawable.favred);
                this.adapter.recipeStore.setFavourite(this.adapter.recipe, 1, 0);
                // favCount is read before incrementFavCount, so the value before this tap picks
                // the text: 0 or 1 gives the offline-save message, and 2 or more gives the usual
                // one.
                String message = AppState.favCount < 2 ? this.adapter.context.getString(R.string.save_fav_offline) : this.adapter.context.getString(R.string.fav_set_message);
                AppState.incrementFavCount();
                // The action opens the full favourites grid.
                Snackbar.make(this.holder.mainImage, message, Snackbar.LENGTH_LONG).setAction(this.adapter.context.getString(R.string.view_all), new ViewAllFavouritesClickListener(this)).show();
                // Passes the new state 1 to the adapter; the un-favourite branch passes 0.
                this.adapter.setFavourite(1, this.adapter.recipe);
                try {
                    AppState.trackEvent("Recipe interactions", "Recipe Favourited", this.adapter.recipe.getRecipeName() + " #" + this.adapter.recipe.getRecipeCode(), false);
                    // A second event repeats the label with the SIM country added to the action.
                    AppState.trackEvent("Recipe interactions", "Recipe Favourited  country-" + AppState.simCountry, this.adapter.recipe.getRecipeName() + " #" + this.adapter.recipe.getRecipeCode(), false);
                    FlurryAgent.logEvent("Recipe Favorited");
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else {
                this.holder.favouriteButton.setImageResource(R.drawable.favwhite);
                this.adapter.recipeStore.setFavourite(this.adapter.recipe, 0, 0);
                // This snackbar is anchored on the fab, not on the main image.
                Snackbar.make(this.adapter.fab, this.adapter.context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                // Records in AppState that an un-favourite happened.
                AppState.unfavouriteFlag = true;
                this.adapter.setFavourite(0, this.adapter.recipe);
                try {
                    AppState.trackEvent("Recipe interactions", "Recipe Un-Favourited", this.adapter.recipe.getRecipeName() + " #" + this.adapter.recipe.getRecipeCode(), false);
                    FlurryAgent.logEvent("Recipe Un-Favorited");
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            // Closes the database once either branch has finished its write.
            this.adapter.recipeStore.closeDatabase();
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }
}
