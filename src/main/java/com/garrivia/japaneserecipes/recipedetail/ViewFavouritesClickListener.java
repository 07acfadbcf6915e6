/*
 * Snackbar action from FavouriteClickListener that opens the favourites grid: it builds a
 * RecipeCategory whose title and slug are both the fav_tiles string and swaps a GridFragment into
 * the main frame.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.ui.GridFragment;

class ViewFavouritesClickListener implements View.OnClickListener {
    private final FavouriteClickListener parent;

    ViewFavouritesClickListener(FavouriteClickListener favouriteClickListener) {
        parent = favouriteClickListener;
    }

    @Override
    public void onClick(View v) {
        try {
            // The fragment manager and context come through the parent listener's package-visible
            // adapter field.
            FragmentTransaction trx = parent.adapter.fragmentManager.beginTransaction();
            Fragment mContent;
            mContent = new GridFragment();
            Bundle args = new Bundle();
            RecipeCategory r = new RecipeCategory();
            r.setTitle(parent.adapter.context.getString(R.string.fav_tiles));
            r.setSlug(parent.adapter.context.getString(R.string.fav_tiles));

            args.putSerializable("category", r);
            args.putString("type", "favourites");
            mContent.setArguments(args);
            try {
                // Animation setup is caught separately so the transaction still commits.
                trx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fav_tiles string serves as fragment tag and, through the slug, as back-stack
            // name, so Back returns to the replaced recipe screen.
            trx.replace(R.id.frame_container, mContent, parent.adapter.context.getString(R.string.fav_tiles));
            trx.addToBackStack(r.getSlug());
            trx.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
