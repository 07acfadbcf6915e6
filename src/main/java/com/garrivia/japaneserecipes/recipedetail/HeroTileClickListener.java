/*
 * Handles a tap on a hero carousel page and is created by CarouselImageBinder for that page. It
 * reads the page's heroItems entry and either opens its category as a deep link or replaces
 * frame_container with a GridFragment for it. An analytics event is logged afterwards.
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

class HeroTileClickListener implements View.OnClickListener {
    final CarouselImageBinder parent;
    /**
     * Carousel page index into heroItems, fixed when the image was bound.
     */
    final int position;

    HeroTileClickListener(CarouselImageBinder binder, int position) {
        this.parent = binder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            // A category containing the site's domain string is a link; any other value is used as
            // a category title.
            if (this.parent.adapter.heroItems.getJSONObject(this.position).getString("category").contains("thecookbk.com")) {
                MainActivity.openDeepLink(this.parent.adapter.heroItems.getJSONObject(this.position).getString("category"), this.parent.adapter.heroItems.getJSONObject(this.position).getString("name"), this.parent.adapter.fragmentManager, false);
            } else {
                FragmentTransaction transaction = this.parent.adapter.fragmentManager.beginTransaction();
                Fragment gridFragment = new GridFragment();
                try {
                    // Kept ahead of replace so the fade applies; a failure here does not stop
                    // navigation.
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                RecipeCategory recipeCategory = new RecipeCategory();
                recipeCategory.setTitle(this.parent.adapter.heroItems.getJSONObject(this.position).getString("category"));
                recipeCategory.setSlug(this.parent.adapter.heroItems.getJSONObject(this.position).getString("name"));
                bundle.putSerializable("category", recipeCategory);
                bundle.putString("type", "category");
                gridFragment.setArguments(bundle);
                // The slug also serves as the fragment's tag, so findFragmentByTag can look the
                // fragment up by it.
                transaction.replace(R.id.frame_container, gridFragment, recipeCategory.getSlug());
                transaction.addToBackStack(recipeCategory.getSlug());
                transaction.commit();
            }
            // This tracking block sits inside the outer try, so when navigation throws the event
            // is not sent, unlike in the banner and chip listeners.
            try {
                AppState.trackEvent("Home Page Interactions", "Hero tile clicked", this.parent.adapter.heroItems.getJSONObject(this.position).getString("name") + " #" + this.parent.adapter.heroItems.getJSONObject(this.position).getString("category"), false);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
