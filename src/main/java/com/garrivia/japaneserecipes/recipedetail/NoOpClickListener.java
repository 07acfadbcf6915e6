/*
 * Dialog button handler whose onClick is empty, so pressing the button does nothing beyond the
 * dialog's own default handling.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    private final RecipeDetailAdapter adapter;

    NoOpClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
