/*
 * Positive-button handler for removing a whole recipe from the shopping list. It deletes the
 * recipe by its title row text, syncs using that row's flag, reloads the list and logs an event.
 * Each step except reloadItems has its own catch, so one failure does not stop the later steps.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class ConfirmDeleteAllListener implements DialogInterface.OnClickListener {
    final DeleteAllClickListener parent;

    ConfirmDeleteAllListener(DeleteAllClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        try {
            // The chain reaches the ShoppingListAdapter through DeleteAllClickListener and then
            // RecipeOptionsClickListener, whose position is the recipe title row that opened the
            // options dialog.
            parent.parent.adapter.owner.database
                    .removeRecipe(parent.parent.adapter.owner.rowTexts
                            .get(parent.parent.position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // This runs even if the delete above failed. It uses rowFlags at the same position.
            parent.parent.adapter.owner.appState
                    .syncItem(parent.parent.adapter.getContext(),
                            parent.parent.adapter.owner.rowFlags
                                    .get(parent.parent.position), "1", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs unconditionally, so the list shows whatever the database holds after the attempts
        // above.
        parent.parent.adapter.owner.reloadItems();
        try {
            AppState
                    .trackEvent(
                            "ShoppingList",
                            "Shopping list delete recipe",
                            "Language- " + AppState.language
                                    + " Country- "
                                    + AppState.simCountry,
                            false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
