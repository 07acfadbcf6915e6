/*
 * FavouritesOpenListener opens the favourites grid when its view is clicked. It reaches the host
 * fragment through the handler it was built with, via handler.parent.fragment. It builds a
 * RecipeCategory named from a string resource and passes it to a new GridFragment along with the
 * list type "favourites". The new fragment then replaces the content of frame_container and is
 * added to the back stack.
 */
package com.garrivia.japaneserecipes.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.models.RecipeCategory;

class FavouritesOpenListener implements View.OnClickListener {
    final SetFavouriteResponseHandler handler;

    FavouritesOpenListener(SetFavouriteResponseHandler handler) {
        this.handler = handler;
    }

    public void onClick(View v) {
        try {
            FragmentTransaction ft = handler.parent.fragment.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment newFragment = new GridFragment();
            Bundle args = new Bundle();
            // Title and slug both come from the same string resource. The slug is passed again
            // below as the argument of ft.addToBackStack.
            RecipeCategory r = new RecipeCategory();
            r.setTitle(handler.parent.fragment.getString(R.string.fav_tiles));
            r.setSlug(handler.parent.fragment.getString(R.string.fav_tiles));
            args.putSerializable("category", r);
            // This type tells the grid which list to show.
            args.putString("type", "favourites");

            newFragment.setArguments(args);
            // A failure to set the animation is caught on its own, so the transaction still goes
            // ahead.
            try {
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ft.replace(R.id.frame_container, newFragment, handler.parent.fragment.getString(R.string.fav_tiles));
            ft.addToBackStack(r.getSlug());
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
