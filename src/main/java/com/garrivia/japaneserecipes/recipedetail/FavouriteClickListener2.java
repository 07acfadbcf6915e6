package com.garrivia.japaneserecipes.recipedetail;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * Toggles favourite state for the shown recipe and updates the icon, snackbar, stored flag and
 * tracking together.
 */
class FavouriteClickListener2 implements View.OnClickListener {
    final RecipeDetailAdapter fragment;
    final RecipeDetailAdapter.ImageHolder holder;

    FavouriteClickListener2(RecipeDetailAdapter recipeDetailAdapter, RecipeDetailAdapter.ImageHolder imageHolder) {
        this.fragment = recipeDetailAdapter;
        this.holder = imageHolder;
    }

    @Override
    public void onClick(View view) {
        // A first tap while the tip is showing dismisses the showcase and redraws the main image,
        // then still goes on to toggle.
        if (this.fragment.tipShown) {
            try {
                this.fragment.tipShown = false;
                if (this.fragment.showcaseView != null) {
                    this.fragment.showcaseView.cleanUp();
                    try {
                        this.fragment.imageLoader.displayImage(this.fragment.recipe.getImageUrl(), this.holder.mainImage, this.fragment.displayOptions);
                        this.holder.mainImage.setTag(this.fragment.recipe.getImageUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        try {
            // The store is opened around the check and the update. If an exception is thrown
            // before closeDatabase, it stays open.
            this.fragment.recipeStore.openDatabase();
            if (!this.fragment.recipeStore.isFavourite(this.fragment.recipe)) {
                this.holder.favouriteButton.setImageResource(R.drawable.favred);
                this.fragment.recipeStore.setFavourite(this.fragment.recipe, 1, 0);
                // The first two favourites (favCount 0 and 1) get the offline-save message; later
                // ones get the standard message.
                String string = AppState.favCount < 2 ? this.fragment.context.getString(R.string.save_fav_offline) : this.fragment.context.getString(R.string.fav_set_message);
                // Incremented after the message is chosen, so the message reflects the count
                // before this favourite.
                AppState.incrementFavCount();
                // Duration 0 is LENGTH_LONG. The action opens the full favourites grid.
                Snackbar.make(this.holder.mainImage, string, 0).setAction(this.fragment.context.getString(R.string.view_all), new ViewAllFavouritesClickListener(this)).show();
                this.fragment.setFavourite(1, this.fragment.recipe);
                try {
                    AppState.trackEvent("Recipe interactions", "Recipe Favourited", this.fragment.recipe.getRecipeName() + " #" + this.fragment.recipe.getRecipeCode(), false);
                    AppState.trackEvent("Recipe interactions", "Recipe Favourited  country-" + AppState.simCountry, this.fragment.recipe.getRecipeName() + " #" + this.fragment.recipe.getRecipeCode(), false);
                    FlurryAgent.logEvent("Recipe Favorited");
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else {
                this.holder.favouriteButton.setImageResource(R.drawable.favwhite);
                this.fragment.recipeStore.setFavourite(this.fragment.recipe, 0, 0);
                // Duration -1 is LENGTH_SHORT. This snackbar is anchored on the fab, not on the
                // main image.
                Snackbar.make(this.fragment.fab, this.fragment.context.getString(R.string.fav_unset_message), -1).show();
                // Sets a shared flag that other screens can read to learn a favourite was removed.
                AppState.unfavouriteFlag = true;
                this.fragment.setFavourite(0, this.fragment.recipe);
                try {
                    AppState.trackEvent("Recipe interactions", "Recipe Un-Favourited", this.fragment.recipe.getRecipeName() + " #" + this.fragment.recipe.getRecipeCode(), false);
                    FlurryAgent.logEvent("Recipe Un-Favorited");
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            this.fragment.recipeStore.closeDatabase();
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }
}
