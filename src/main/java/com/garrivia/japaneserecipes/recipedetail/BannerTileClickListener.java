/*
 * Handles a tap on a home-screen banner by resolving the banner through the adapter's itemIndexes.
 * It then either hands the banner's cuisine value to MainActivity.openDeepLink or opens a
 * GridFragment for that category in frame_container. Navigation and the analytics event sit in
 * separate try blocks, so the event is still sent when navigation throws, and any failure is only
 * logged.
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

class BannerTileClickListener implements View.OnClickListener {
    final HomeAdapter adapter;
    /**
     * Adapter row position, mapped through itemIndexes before banners is read; position 3 whose
     * itemIndexes entry is 1 reads banner 1.
     */
    final int position;

    BannerTileClickListener(HomeAdapter homeAdapter, int position) {
        this.adapter = homeAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            // A cuisine value containing the site's domain string is treated as a link; any other
            // value becomes a category title.
            if (this.adapter.banners.get(this.adapter.itemIndexes.get(this.position)).getCuisine().contains("thecookbk.com")) {
                MainActivity.openDeepLink(this.adapter.banners.get(this.adapter.itemIndexes.get(this.position)).getCuisine(), this.adapter.banners.get(this.adapter.itemIndexes.get(this.position)).getQuery(), this.adapter.fragmentManager, false);
            } else {
                FragmentTransaction transaction = this.adapter.fragmentManager.beginTransaction();
                Fragment gridFragment = new GridFragment();
                try {
                    // Animations apply only to operations added after this call, so it must come
                    // before replace; its own try keeps an animation failure from cancelling
                    // navigation.
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                RecipeCategory recipeCategory = new RecipeCategory();
                recipeCategory.setTitle(this.adapter.banners.get(this.adapter.itemIndexes.get(this.position)).getCuisine());
                // The query doubles as the category slug and, below, as the back-stack entry name.
                recipeCategory.setSlug(this.adapter.banners.get(this.adapter.itemIndexes.get(this.position)).getQuery());
                bundle.putSerializable("category", recipeCategory);
                bundle.putString("type", "category");
                gridFragment.setArguments(bundle);
                transaction.replace(R.id.frame_container, gridFragment);
                transaction.addToBackStack(recipeCategory.getSlug());
                transaction.commit();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // The label is query, space-hash, cuisine; query ramen with cuisine Noodles gives
            // ramen #Noodles.
            AppState.trackEvent("Home Page Interactions", "Banner tile clicked", this.adapter.banners.get(this.adapter.itemIndexes.get(this.position)).getQuery() + " #" + this.adapter.banners.get(this.adapter.itemIndexes.get(this.position)).getCuisine(), false);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
