/*
 * Handles the "yes" button of the add-all confirmation dialog, reaching the adapter and the header
 * holder through the AddAllShoppingDialogListener that created it. It opens the shopping-list DAO
 * and adds every ingredient whose checked flag is false, marking each one checked. It then closes
 * the DAO, sets the all-checked flag, swaps the header icon to a tick and shows a snackbar whose
 * action opens the shopping list through ViewShoppingListListener. The refresh, the analytics call
 * and the change log each sit in their own try block, so a failure in one does not stop the later
 * ones.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class AddAllShoppingConfirmListener implements DialogInterface.OnClickListener {

    /**
     * The dialog listener that built this one; its recipeScreen and holder fields supply all the
     * state read and changed here.
     */
    final AddAllShoppingDialogListener parent;

    AddAllShoppingConfirmListener(AddAllShoppingDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            parent.recipeScreen.shoppingListDao.open();
            // Position counter kept beside the for-each loop, because ingredientChecked is indexed
            // in parallel with getIngredients().
            int i = 0;
            for (String item : parent.recipeScreen.recipe.getIngredients()) {
                // Ingredients already flagged are skipped, so with flags [true, false] only the
                // second item is written to the DAO.
                if (!parent.recipeScreen.ingredientChecked.get(i)) {
                    // The adapter's shared apostrophe pattern is stripped from the text before it
                    // is stored, so the stored item can differ from the displayed ingredient.
                    parent.recipeScreen.shoppingListDao.addItem(
                            RecipeDetailAdapter.apostrophePattern.matcher(item).replaceAll(""),
                            parent.recipeScreen.recipe.getRecipeName(),
                            parent.recipeScreen.recipe.getRecipeCode());
                    parent.recipeScreen.ingredientChecked.set(i, true);
                }
                i++;
            }
            // Reached only when every add succeeded; the all-checked flag, the tick and the
            // snackbar below also depend on the loop completing.
            parent.recipeScreen.shoppingListDao.close();
            parent.recipeScreen.allIngredientsChecked = true;
            parent.holder.addAllImage.setImageResource(R.drawable.tick);
            // show snack bar with 'View Shoppinglist' button
            Snackbar.make(parent.recipeScreen.fab,
                    parent.recipeScreen.context.getString(R.string.shoppinglist_add_all),
                    Snackbar.LENGTH_LONG).setAction(parent.recipeScreen.context.getString(R.string.view_shop_list),
                    new ViewShoppingListListener(this)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs even when the add step threw, so the list rebinds from whatever flags were set
            // before the failure.
            parent.recipeScreen.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppState.trackEvent("Recipe interactions", "Add All to ShoppingList", parent.recipeScreen.recipe.getDuration() + " #"
                    + parent.recipeScreen.recipe.getRecipeCode(), false);
            FlurryAgent.logEvent("Add All to ShoppingList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The fixed "1" and true mark a bulk add; the remove-all path passes the same "1" with
            // false.
            parent.recipeScreen.appState.logShoppingListChange(parent.recipeScreen.context,
                    parent.recipeScreen.recipe.getRecipeCode(), "1", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
