/*
 * Handles a tap on a top chip by reading the chip at position from the adapter's topChips JSON
 * array. It either opens the chip's category as a deep link or shows a GridFragment for it in
 * frame_container. An analytics event follows in a separate try, so a navigation failure does not
 * suppress it.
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

class FirstTopChipClickListener implements View.OnClickListener {
    final HomeAdapter adapter;
    final int position;

    FirstTopChipClickListener(HomeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            // A chip whose category contains the site's domain string is a link; its name goes
            // along as the second argument.
            if (this.adapter.topChips.getJSONObject(this.position).getString("category").contains("thecookbk.com")) {
                MainActivity.openDeepLink(this.adapter.topChips.getJSONObject(this.position).getString("category"), this.adapter.topChips.getJSONObject(this.position).getString("name"), this.adapter.fragmentManager, false);
            } else {
                FragmentTransaction transaction = this.adapter.fragmentManager.beginTransaction();
                Fragment gridFragment = new GridFragment();
                try {
                    // This must come before replace for the fade to apply; a failure here is
                    // logged and navigation continues.
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                RecipeCategory recipeCategory = new RecipeCategory();
                // Unlike the banner listener, the category becomes the title and the name becomes
                // the slug, which also names the back-stack entry.
                recipeCategory.setTitle(this.adapter.topChips.getJSONObject(this.position).getString("category"));
                recipeCategory.setSlug(this.adapter.topChips.getJSONObject(this.position).getString("name"));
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
            // The label is name, space-hash, category; name Sushi with category Rice gives Sushi
            // #Rice.
            AppState.trackEvent("Home Page Interactions", "Topchip clicked", this.adapter.topChips.getJSONObject(this.position).getString("name") + " #" + this.adapter.topChips.getJSONObject(this.position).getString("category"), false);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
