/*
 * On click, runs three steps, each in its own try so one failing never blocks the next: the
 * adapter shares the recipe, the share is tracked in AppState and Flurry, and a Firebase share
 * event is logged with content_type recipe and the recipe name as item_id.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

class ShareButtonListener implements View.OnClickListener {

	final RecipeDetailAdapter adapter;

	ShareButtonListener(RecipeDetailAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		try {
			this.adapter.shareRecipe();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			AppState.trackEvent("Recipe interactions", "Recipe share invoked", "Bottom share Button", false);
			FlurryAgent.logEvent("Recipe Share Bottom");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Bundle bundle = new Bundle();
			bundle.putString("content_type", "recipe");
			bundle.putString("item_id", this.adapter.recipe.getRecipeName());
			((MainActivity) adapter.context).firebaseAnalytics.logEvent("share", bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
