/*
 * Click handler for the ingredient header's remove-all control. It shows a confirmation dialog
 * whose yes button passes this listener, with its adapter and header holder, to
 * RemoveAllShoppingConfirmListener. The no button has a null listener, so it only closes the
 * dialog.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.AlertDialog;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.recipedetail.RecipeDetailAdapter.IngredientTitleHolder;

class RemoveAllShoppingDialogListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    /**
     * Header row holder whose addAllImage the confirm step resets to a plus.
     */
    final IngredientTitleHolder holder;

    RemoveAllShoppingDialogListener(RecipeDetailAdapter recipeScreen, IngredientTitleHolder holder) {
        this.recipeScreen = recipeScreen;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(recipeScreen.context)
                .setTitle(recipeScreen.context.getString(R.string.remove_all_ing))
                .setMessage(recipeScreen.context.getString(R.string.shoppinglist_remove_all_confirm))
                .setPositiveButton(
                    recipeScreen.context.getString(R.string.share_yes),
                    new RemoveAllShoppingConfirmListener(this)
                )
                .setNegativeButton(recipeScreen.context.getString(R.string.share_no), null)
                .show();
    }
}
