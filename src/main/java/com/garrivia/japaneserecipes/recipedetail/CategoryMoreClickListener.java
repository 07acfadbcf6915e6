/*
 * Handles a tap on a home-screen category row's "more" area. A category whose title contains the
 * site host string is handed to MainActivity.openDeepLink; any other category opens a GridFragment
 * for it inside R.id.frame_container. An analytics event is sent either way.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.ui.GridFragment;

class CategoryMoreClickListener implements View.OnClickListener{
    /**
     * Used only for its fragmentManager, so navigation happens in the fragment stack that hosts
     * the home list.
     */
    final HomeAdapter adapter;
    final RecipeCategory category;

    CategoryMoreClickListener(HomeAdapter adapter, RecipeCategory category){
        this.adapter = adapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        try{
            // The title is used as the link or identifier and the slug as the display name, which
            // is the same split HomeAdapter uses when it shows the slug as the row heading.
            if(category.getTitle().contains("recipesite.example")){
                MainActivity.openDeepLink(category.getTitle(), category.getSlug(), adapter.fragmentManager, false);
            }else{
                FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
                Fragment gridFragment = new GridFragment();
                try{
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Bundle data = new Bundle();
                // The whole RecipeCategory travels in the Bundle, so it must be Serializable, and
                // the "type" string tells the grid what kind of argument it received.
                data.putSerializable("category", category);
                data.putString("type", "category");
                gridFragment.setArguments(data);
                transaction.replace(R.id.frame_container, gridFragment);
                // Naming the back-stack entry after the slug makes the Back button return to the
                // home list.
                transaction.addToBackStack(category.getSlug());
                transaction.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Tracking sits in its own try, so it still runs when navigation threw; the label for slug
        // "Ramen" and title "ramen" would be "Ramen #ramen".
        try{
            AppState.trackEvent("Home Page Interactions", "Category MORE button clicked", category.getSlug()+" #"+category.getTitle(), false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
