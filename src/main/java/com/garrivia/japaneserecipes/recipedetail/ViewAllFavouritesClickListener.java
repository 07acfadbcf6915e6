/*
 * Serves the view-all action of the favourite snackbar. It builds a GridFragment of type
 * favourites and puts it in frame_container with a back-stack entry, reaching the fragment manager
 * and context through the detail adapter held by MainImageFavouriteClickListener.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.ui.GridFragment;

class ViewAllFavouritesClickListener implements View.OnClickListener {
    final MainImageFavouriteClickListener parentListener;

    ViewAllFavouritesClickListener(MainImageFavouriteClickListener favouriteListener) {
        this.parentListener = favouriteListener;
    }

    @Override
    public void onClick(View view) {
        try {
            FragmentTransaction transaction = this.parentListener.adapter.fragmentManager.beginTransaction();
            Fragment gridFragment = new GridFragment();
            Bundle bundle = new Bundle();
            RecipeCategory recipeCategory = new RecipeCategory();
            // The title, slug, fragment tag and back-stack name all use the same fav_tiles string.
            recipeCategory.setTitle(this.parentListener.adapter.context.getString(R.string.fav_tiles));
            recipeCategory.setSlug(this.parentListener.adapter.context.getString(R.string.fav_tiles));
            bundle.putSerializable("category", recipeCategory);
            // Sets the type argument to favourites, where the category listeners pass category.
            bundle.putString("type", "favourites");
            gridFragment.setArguments(bundle);
            try {
                // Placed after setArguments but still before replace, which is all the animation
                // needs; a failure is logged and navigation goes on.
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            transaction.replace(R.id.frame_container, gridFragment, this.parentListener.adapter.context.getString(R.string.fav_tiles));
            transaction.addToBackStack(recipeCategory.getSlug());
            transaction.commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
