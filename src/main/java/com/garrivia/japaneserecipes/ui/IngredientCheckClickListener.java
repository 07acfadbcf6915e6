/*
 * Toggles an ingredient row between checked and unchecked. The view's tag holds the state, a
 * strike-through shows it, and the database stores it under the recipe title found above the row.
 * Each toggle logs an event. The position is fixed when the listener is created, so it must still
 * match rowTypes and rowTexts at tap time.
 */
package com.garrivia.japaneserecipes.ui;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.garrivia.japaneserecipes.helpers.AppState;

class IngredientCheckClickListener implements View.OnClickListener {
    final ShoppingListFragment.ShoppingListAdapter adapter;
    final TextView view;
    final int position;

    IngredientCheckClickListener(ShoppingListFragment.ShoppingListAdapter adapter, TextView view, int position) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Tag "1" means unchecked, "2" means checked
        if (view.getTag().toString().equals("1")) {
            try {
                // Walks up to the nearest title row; for example, position 3 under a title at 0
                // ends with i = 0.
                int i = position - 1;
                while (!adapter.owner.rowTypes.get(i).equals(
                        "title")) {
                    i--;
                }

                // The strike-through and tag change before the database write, so if
                // updateCheckBool throws, the row still shows as checked.
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                view.setTag("2");

                // The database flag uses "1" for checked, while the view tag uses "2" for checked.
                adapter.owner.database.updateCheckBool(
                        adapter.owner.rowTexts.get(i),
                        adapter.owner.rowTexts.get(position),
                        "1"
                );

                try {
                    AppState
                            .trackEvent(
                                    "ShoppingList",
                                    "Shopping list check ingredient",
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
        } else {

            // This walk and the update are outside any try, so an exception here leaves onClick.
            int i = position - 1;
            while (!adapter.owner.rowTypes.get(i).equals(
                    "title")) {
                i--;
            }
            // Clearing only the strike-through bit leaves the other paint flags intact.
            view.setPaintFlags(view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag("1");

            adapter.owner.database.updateCheckBool(
                    adapter.owner.rowTexts.get(i),
                    adapter.owner.rowTexts.get(position),
                    "0"
            );
            try {
                AppState
                        .trackEvent(
                                "ShoppingList",
                                "Shopping list un-check ingredient",
                                "Language- " + AppState.language
                                        + " Country- "
                                        + AppState.simCountry,
                                false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
