/*
 * Dismisses the popup it was built with when the bound view is clicked.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissClickListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;
    final PopupWindow popup;

    PopupDismissClickListener(RecipeDetailAdapter recipeScreen, PopupWindow popup) {
        this.recipeScreen = recipeScreen;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
