/*
 * On a long press, asks the adapter's favoriteHandler to confirm toggling the favourite state of
 * the recipe at the stored index.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

class RecipeLongClickListener implements View.OnLongClickListener {
    final RecipeGridAdapter adapter;
    final int position;

    RecipeLongClickListener(RecipeGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        this.adapter.favoriteHandler.confirmFavouriteToggle(this.adapter.recipes.get(this.position));
        // Returning true consumes the long press, so the card's ordinary click does not also fire.
        return true;
    }
}
