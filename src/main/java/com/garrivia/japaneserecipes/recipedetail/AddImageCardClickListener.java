/*
 * On click, a logged-in user gets the adapter's upload dialog and an image upload event labelled
 * with recipe name and #code; otherwise, if the network check passes, the context is cast to
 * MainActivity to show the login dialog. Each step has its own try.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

class AddImageCardClickListener implements View.OnClickListener {

	final RecipeDetailAdapter adapter;

	AddImageCardClickListener(RecipeDetailAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		try {
			if (AppState.loggedIn) {
				try {
					this.adapter.showUploadDialog();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					AppState.trackEvent("image upload", "add image button", this.adapter.recipe.getRecipeName()
							+ " #" + this.adapter.recipe.getRecipeCode(), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (AppState.isNetworkConnected(this.adapter.context, false)) {
				try {
					((MainActivity) this.adapter.context).showLoginDialog();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
