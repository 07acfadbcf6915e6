/*
 * Toggles one ingredient row in or out of the shopping list. The row position maps through
 * ingredientIndices to an ingredient index, which indexes both getIngredients() and
 * ingredientChecked. The DAO's presence check picks the direction. A present item is removed and
 * gets a plus icon and a short snackbar. An absent item is added and gets a tick and a long
 * snackbar whose action opens the list through ViewShoppingListSnackbarListener. Either way the
 * flag is updated and the change is logged. The DAO is opened first and closed after the outer
 * try, so it is closed on both branches and after an exception.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.recipedetail.RecipeDetailAdapter.IngredientHolder;

class ShoppingToggleListener implements View.OnClickListener {

    final RecipeDetailAdapter recipeScreen;

    /**
     * Adapter row position, not the ingredient index; if ingredientIndices.get(5) is 3, row 5 acts
     * on ingredient 3.
     */
    final int position;

    final IngredientHolder holder;

    ShoppingToggleListener(RecipeDetailAdapter recipeScreen, int position, IngredientHolder holder) {
        this.recipeScreen = recipeScreen;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        try {
            recipeScreen.shoppingListDao.open();
            // The DAO's answer, not the checked flag, decides whether this click removes or adds.
            if (recipeScreen.shoppingListDao.hasRecipeInList(recipeScreen.recipe.getIngredients().get(recipeScreen.ingredientIndices.get(position)),
                    recipeScreen.recipe.getRecipeName())) {
                // The icon changes before the DAO call, so if removeItem throws the row already
                // shows a plus.
                holder.checkImage.setImageResource(R.drawable.plus);
                recipeScreen.shoppingListDao.removeItem(recipeScreen.recipe.getRecipeName(),
                        recipeScreen.recipe.getIngredients().get(recipeScreen.ingredientIndices.get(position)));
                recipeScreen.ingredientChecked.set(recipeScreen.ingredientIndices.get(position), false);
                Snackbar.make(recipeScreen.fab, recipeScreen.context.getString(R.string.shoppinglist_removed),
                        Snackbar.LENGTH_SHORT).show();
                // Change log and analytics are guarded separately so a failure in one does not
                // skip the other.
                try {
                    recipeScreen.appState.logShoppingListChange(recipeScreen.context, recipeScreen.recipe.getRecipeCode(),
                            recipeScreen.recipe.getIngredients().get(recipeScreen.ingredientIndices.get(position)), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppState.trackEvent("Recipe interactions", "Removed from ShoppingList",
                            recipeScreen.recipe.getDuration() + " #" + recipeScreen.recipe.getRecipeCode(), false);
                    FlurryAgent.logEvent("Removed from ShoppingList");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.checkImage.setImageResource(R.drawable.tick);
                // Stored as shown, without the apostrophe stripping that the add-all path applies.
                recipeScreen.shoppingListDao.addItem(recipeScreen.recipe.getIngredients().get(recipeScreen.ingredientIndices.get(position)),
                        recipeScreen.recipe.getRecipeName(),
                        recipeScreen.recipe.getRecipeCode());
                recipeScreen.ingredientChecked.set(recipeScreen.ingredientIndices.get(position), true);
                // show snack bar with 'View Shoppinglist' button
                Snackbar.make(recipeScreen.fab, recipeScreen.context.getString(R.string.shoppinglist_added),
                        Snackbar.LENGTH_LONG).setAction(recipeScreen.context.getString(R.string.view_shop_list),
                        new ViewShoppingListSnackbarListener(this)).show();
                // Analytics and the change log are guarded separately, as on the removal branch.
                try {
                    AppState.trackEvent("Recipe interactions", "Added to ShoppingList",
                            recipeScreen.recipe.getDuration() + " #"
                                    + recipeScreen.recipe.getRecipeCode(), false);
                    FlurryAgent.logEvent("Added to ShoppingList");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    recipeScreen.appState.logShoppingListChange(recipeScreen.context, recipeScreen.recipe.getRecipeCode(),
                            recipeScreen.recipe.getIngredients().get(recipeScreen.ingredientIndices.get(position)), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so it runs after either branch and after a caught exception.
        recipeScreen.shoppingListDao.close();
    }
}
