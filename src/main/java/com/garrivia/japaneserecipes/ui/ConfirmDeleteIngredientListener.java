/*
 * Positive-button handler for deleting one ingredient row. It finds the recipe title above the
 * row, removes the title/ingredient pair from the database, syncs, reloads the list and logs an
 * event. Because of the outer try, a failed lookup or delete skips the sync, the reload and the
 * tracking.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.helpers.AppState;

class ConfirmDeleteIngredientListener implements DialogInterface.OnClickListener {
    final IngredientLongClickListener parent;

    ConfirmDeleteIngredientListener(IngredientLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        try {

            // Walk back to the recipe title row this ingredient belongs to
            int i = parent.position - 1;
            // Example: with rowTypes [title, timeText, timeText] and position 2, i starts at 1,
            // steps to 0 and stops on the title. If no title lies above, get(-1) throws and the
            // outer catch ends the handler.
            while (!parent.adapter.owner.rowTypes.get(i).equals(
                    "title")) {
                i--;
            }
            // The deletion is keyed by the recipe title text and the ingredient text, not by
            // position.
            parent.adapter.owner.database.removeItem(
                    parent.adapter.owner.rowTexts.get(i),
                    parent.adapter.owner.rowTexts.get(parent.position)
            );

            try {
                // The sync uses the title row's flag, with the ingredient text.
                parent.adapter.owner.appState.syncItem(parent.adapter.getContext(), parent.adapter.owner.rowFlags.get(i), parent.adapter.owner.rowTexts.get(parent.position), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reload comes after the delete so the removed row disappears from the list.
            parent.adapter.owner.reloadItems();
            try {

                AppState
                        .trackEvent(
                                "ShoppingList",
                                "Shopping list delete ingredient",
                                "Language- " + AppState.language
                                        + " Country- "
                                        + AppState.simCountry,
                                false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
