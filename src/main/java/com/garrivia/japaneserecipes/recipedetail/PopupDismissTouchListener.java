/*
 * Dismisses the popup it was built with when a touch lands outside that popup.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class PopupDismissTouchListener implements View.OnTouchListener {

    final RecipeDetailAdapter recipeScreen;
    final PopupWindow popup;

    PopupDismissTouchListener(RecipeDetailAdapter recipeScreen, PopupWindow popup) {
        this.recipeScreen = recipeScreen;
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE is consumed by returning true; every other event returns false so the
        // view handles it as usual.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.dismiss();
            return true;
        }
        return false;
    }
}
