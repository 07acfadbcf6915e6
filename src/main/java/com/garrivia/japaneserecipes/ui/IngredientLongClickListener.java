/*
 * On a long press of an ingredient row, shows a cancelable confirm dialog whose delete button
 * passes this listener, with its adapter and position, to ConfirmDeleteIngredientListener.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.view.View;

import com.garrivia.japaneserecipes.R;

class IngredientLongClickListener implements View.OnLongClickListener {
    final ShoppingListFragment.ShoppingListAdapter adapter;
    final int position;

    IngredientLongClickListener(ShoppingListFragment.ShoppingListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(
                adapter.owner.getActivity())
                .setTitle(
                        adapter.owner
                                .getString(R.string.confirm))
                .setCancelable(true).setMessage(

                        adapter.owner
                                .getString(R.string.delete_one_shoplist))
                .setPositiveButton(
                        adapter.owner.getString(R.string.delete),new ConfirmDeleteIngredientListener(this))
                .setNegativeButton(
                        adapter.owner.getString(R.string.cancel),new CancelDeleteIngredientListener(this))
                .show();
        // Returning false leaves the long press unconsumed, so the view may still handle a normal
        // click after it.
        return false;
    }
}
