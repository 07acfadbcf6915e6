package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * Handles the add image button by branching on whether the user is logged in.
 */
class AddImageClickListener2 implements View.OnClickListener {

	final RecipeDetailAdapter listFragment;

	AddImageClickListener2(RecipeDetailAdapter listFragment) {
		this.listFragment = listFragment;
	}

	@Override
	public void onClick(View view) {
		try {
			// Logged-in users get the upload dialog directly.
			if (AppState.loggedIn) {
				try {
					this.listFragment.showUploadDialog();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					AppState.trackEvent("image upload", "add image button", this.listFragment.recipe.getRecipeName()
							+ " #" + this.listFragment.recipe.getRecipeCode(), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (AppState.isNetworkConnected(this.listFragment.context, false)) {
				try {
					((MainActivity) this.listFragment.context).showLoginDialog();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
