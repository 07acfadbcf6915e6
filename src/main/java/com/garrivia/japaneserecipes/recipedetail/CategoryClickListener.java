/*
 * Handles a tap on a top chip in the recipe grid, reading the chip at the stored index in the
 * adapter's topChips array. A site-link chip is opened as a deep link. Any other chip replaces the
 * frame container with a GridFragment for that category, and that step is pushed onto the back
 * stack so Back returns to the grid. Any error is printed, and the tap then does nothing more.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.ui.GridFragment;

class CategoryClickListener implements View.OnClickListener {
    final RecipeGridAdapter adapter;
    final int position;

    CategoryClickListener(RecipeGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            // Chips whose category is a site link are handed to the main activity
            if (this.adapter.topChips.getJSONObject(this.position).getString("category").contains("recipehub.example")) {
                try {
                    MainActivity.openDeepLink(this.adapter.topChips.getJSONObject(this.position).getString("category"), this.adapter.topChips.getJSONObject(this.position).getString("name"), this.adapter.fragmentManager, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning here keeps a deep-linked chip from also opening a category grid.
                return;
            }
            GridFragment grid = new GridFragment();
            FragmentTransaction ft = this.adapter.fragmentManager.beginTransaction();
            try {
                // A failure to set the fade animations is caught on its own, so the transaction
                // still goes ahead without them.
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e22) {
                e22.printStackTrace();
            }
            Bundle extras = new Bundle();
            RecipeCategory category = new RecipeCategory();
            // The chip's "category" string becomes the title and its "name" the slug. The slug
            // also names the back stack entry below.
            category.setTitle(this.adapter.topChips.getJSONObject(this.position).getString("category"));
            category.setSlug(this.adapter.topChips.getJSONObject(this.position).getString("name"));
            extras.putSerializable("category", category);
            extras.putString("type", "category");
            grid.setArguments(extras);
            ft.replace(R.id.frame_container, grid);
            ft.addToBackStack(category.getSlug());
            ft.commit();
        } catch (Exception e222) {
            e222.printStackTrace();
        }
    }
}
