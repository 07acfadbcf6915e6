/*
 * Click handler for one chip in ChipAdapter, reading the JSON object at its fixed position in the
 * adapter's categories array. If the entry's "category" value contains the site's host,
 * MainActivity.openDeepLink opens it as a link with the entry's name. Any other entry opens a
 * GridFragment in the main frame container, given a RecipeCategory built from the entry and the
 * type "category". That fragment is pushed on the back stack under the category's slug. A JSON
 * error on a missing key or index is caught and logged, and the screen stays as it was.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.ui.GridFragment;

class CategoryOpenListener implements View.OnClickListener {
    final ChipAdapter adapter;

    /**
     * Index into adapter.categories, fixed when the chip is bound.
     */
    final int position;

    CategoryOpenListener(ChipAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            // categories pointing to the site are opened as links
            if (adapter.categories.getJSONObject(position).getString("category").contains("recipesite.example")) {
                try {
                    MainActivity.openDeepLink(adapter.categories.getJSONObject(position).getString("category"),
                            adapter.categories.getJSONObject(position).getString("name"),
                            adapter.fragmentManager, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Fragment gridFragment = new GridFragment();
                FragmentTransaction ft = adapter.fragmentManager.beginTransaction();
                try {
                    // The animation call is guarded on its own so the transaction still commits
                    // without it.
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                RecipeCategory category = new RecipeCategory();
                // The title comes from "category" and the slug from "name", the same two fields
                // the link path passes to openDeepLink.
                category.setTitle(adapter.categories.getJSONObject(position).getString("category"));
                category.setSlug(adapter.categories.getJSONObject(position).getString("name"));
                bundle.putSerializable("category", category);
                bundle.putString("type", "category");
                gridFragment.setArguments(bundle);
                ft.replace(R.id.frame_container, gridFragment);
                // The slug names the back-stack entry, so each opened category gets its own named
                // entry.
                ft.addToBackStack(category.getSlug());
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
