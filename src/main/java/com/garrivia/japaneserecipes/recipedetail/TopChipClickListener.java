/*
 * Handles a tap on a top chip, using the chip's JSON entry in the adapter's topChips array. A chip
 * whose "category" contains the site host string goes to MainActivity.openDeepLink with its "name"
 * as the title. Otherwise a RecipeCategory is built from the chip, with "category" as the title
 * and "name" as the slug, and a GridFragment for it replaces R.id.frame_container. Analytics is
 * logged only when the lookups before it succeed.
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

class TopChipClickListener implements View.OnClickListener{
    final HomeAdapter adapter;
    /**
     * An index into adapter.topChips, not an adapter position; for example, chip 3 belongs to the
     * second chip row when a hero comes first.
     */
    final int position;

    TopChipClickListener(HomeAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try{
            // getString throws JSONException when "category" is missing, and the outer catch ends
            // the tap with nothing opened or logged.
            if(adapter.topChips.getJSONObject(position).getString("category").contains("recipesite.example")){
                MainActivity.openDeepLink(adapter.topChips.getJSONObject(position).getString("category"), adapter.topChips.getJSONObject(position).getString("name"), adapter.fragmentManager, false);
            }else {
                FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
                Fragment gridFragment = new GridFragment();
                try{
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Bundle data = new Bundle();
                // This mirrors the fields that CategoryMoreClickListener passes, so GridFragment
                // receives the same "category" and "type" arguments whether a chip or a category
                // row opened it.
                RecipeCategory category = new RecipeCategory();
                category.setTitle(adapter.topChips.getJSONObject(position).getString("category"));
                category.setSlug(adapter.topChips.getJSONObject(position).getString("name"));
                data.putSerializable("category", category);
                data.putString("type", "category");
                gridFragment.setArguments(data);
                transaction.replace(R.id.frame_container, gridFragment);
                // The back-stack entry is named after the chip's "name", so Back returns to the
                // home list.
                transaction.addToBackStack(category.getSlug());
                transaction.commit();
            }
            // Unlike the category listeners, this tracking sits inside the outer try, so an
            // earlier failure skips it. A chip with name "Ramen" and category "ramen" logs "Ramen
            // #ramen".
            try{
                AppState.trackEvent("Home Page Interactions", "Topchip clicked", adapter.topChips.getJSONObject(position).getString("name")+ " #"+adapter.topChips.getJSONObject(position).getString("category"), false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
