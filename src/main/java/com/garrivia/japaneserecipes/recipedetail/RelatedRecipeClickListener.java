/*
 * Opens a related recipe: the clicked position picks an entry from adapter.relatedRecipes, passed
 * under the key recipe to a new RecipeFragment that replaces frame_container. The transaction
 * joins the back stack under the recipe name so back navigation can undo it.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.ui.RecipeFragment;

class RelatedRecipeClickListener implements AdapterView.OnItemClickListener {

	final RecipeDetailAdapter adapter;

	RelatedRecipeClickListener(RecipeDetailAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			FragmentTransaction fragmentTransaction = this.adapter.fragmentManager
					.beginTransaction();
			Fragment recipeFragment = new RecipeFragment();
			try {
				// Custom animations apply only to operations added after this call, so it must
				// come before replace; a failure just drops the fade.
				fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bundle bundleSubcat = new Bundle();
			bundleSubcat.putSerializable("recipe", this.adapter.relatedRecipes.get(position));
			recipeFragment.setArguments(bundleSubcat);
			fragmentTransaction.replace(R.id.frame_container, recipeFragment);
			fragmentTransaction.addToBackStack(this.adapter.relatedRecipes.get(position).getRecipeName());
			// Tracking errors are caught here so commit still runs.
			try {
				AppState.trackEvent("Recipe interactions", "Related recipe loaded",
						"Language- " + AppState.language + " country- " + AppState.simCountry, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
