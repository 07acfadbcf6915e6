/*
 * Negative-button handler for the single-ingredient delete confirmation; pressing the button
 * closes the AlertDialog and nothing else happens.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

class CancelDeleteIngredientListener implements DialogInterface.OnClickListener {
    final IngredientLongClickListener parent;

    CancelDeleteIngredientListener(IngredientLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
    }
}
