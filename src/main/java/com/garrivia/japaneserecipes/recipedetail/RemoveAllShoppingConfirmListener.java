/*
 * Handles the "yes" button of the remove-all confirmation dialog, reaching the adapter and the
 * header holder through the RemoveAllShoppingDialogListener that created it. It opens the
 * shopping-list DAO and removes every ingredient of the recipe, whatever its checked flag. It then
 * closes the DAO, clears the all-checked flag, sets the header icon back to a plus and shows a
 * short snackbar. The refresh, the analytics call and the change log each run in their own try
 * block, so one failure does not stop the others.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class RemoveAllShoppingConfirmListener implements DialogInterface.OnClickListener {

    final RemoveAllShoppingDialogListener parent;

    RemoveAllShoppingConfirmListener(RemoveAllShoppingDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            parent.recipeScreen.shoppingListDao.open();
            int i = 0;
            for (String item : parent.recipeScreen.recipe.getIngredients()) {
                // Removal is keyed by recipe name and then the apostrophe-stripped text, the
                // reverse of addItem's argument order, so the stripped text matches what add-all
                // stored.
                parent.recipeScreen.shoppingListDao.removeItem(parent.recipeScreen.recipe.getRecipeName(),
                        RecipeDetailAdapter.apostrophePattern.matcher(item).replaceAll(""));
                parent.recipeScreen.ingredientChecked.add(i, false);
                i++;
            }
            // Reached only when every removal succeeded; the flag, the icon and the snackbar below
            // depend on the loop completing.
            parent.recipeScreen.shoppingListDao.close();
            parent.recipeScreen.allIngredientsChecked = false;
            // The plus icon lets the header offer add-all again.
            parent.holder.addAllImage.setImageResource(R.drawable.plus);
            Snackbar.make(parent.recipeScreen.fab, parent.recipeScreen.context.getString(R.string.shoppinglist_remove_all),
                        Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs even when the removal step threw, so the list rebinds from the current flags.
            parent.recipeScreen.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppState.trackEvent("Recipe interactions", "Remove all from shoppinglist",
                    parent.recipeScreen.recipe.getDuration() + " #" + parent.recipeScreen.recipe.getRecipeCode(), false);
            FlurryAgent.logEvent("Remove All from ShoppingList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The same fixed "1" as the add-all path, with false marking a removal.
            parent.recipeScreen.appState.logShoppingListChange(parent.recipeScreen.context,
                    parent.recipeScreen.recipe.getRecipeCode(), "1", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
