/*
 * Dialog confirm handler that ignores which button was pressed and asks the adapter to open its
 * PDF.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final RecipeDetailAdapter adapter;

    ConfirmClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.openPdf();
    }
}
