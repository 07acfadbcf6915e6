/*
 * Click handler for the ingredient header's add-all control. It shows a confirmation dialog whose
 * yes button passes this listener, with its adapter and header holder, to
 * AddAllShoppingConfirmListener. The no button has a null listener, so it only closes the dialog.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.AlertDialog;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.recipedetail.RecipeDetailAdapter.IngredientTitleHolder;

class AddAllShoppingDialogListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    /**
     * Header row holder whose addAllImage the confirm step switches to a tick.
     */
    final IngredientTitleHolder holder;

    AddAllShoppingDialogListener(RecipeDetailAdapter recipeScreen, IngredientTitleHolder holder) {
        this.recipeScreen = recipeScreen;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(recipeScreen.context)
                .setTitle(recipeScreen.context.getString(R.string.add_all_ing))
                .setMessage(recipeScreen.context.getString(R.string.shoppinglist_add_all_confirm))
                .setPositiveButton(
                    recipeScreen.context.getString(R.string.share_yes),
                    new AddAllShoppingConfirmListener(this)
                )
                .setNegativeButton(recipeScreen.context.getString(R.string.share_no), null)
                .show();
    }
}
