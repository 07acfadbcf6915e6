/*
 * Saves the text typed in the personal-ingredient dialog as a shopping list item, closes the
 * dialog, refreshes the fragment's list, and then reports usage. It reaches the fragment's
 * database and app state through the click listener that created it, so that listener's fragment
 * must still be attached. Empty input does nothing and leaves the dialog open.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class AddIngredientConfirmListener implements View.OnClickListener {
    final AddIngredientClickListener listener;
    final EditText text;
    final Dialog dialog;
    AddIngredientConfirmListener(AddIngredientClickListener listener,EditText text,Dialog dialog){
        this.listener = listener;
        this.text = text;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        try{
            if(text.getText()!=null&&(!text.getText().toString().isEmpty())){

                String text_edit = text.getText().toString()
                        .replaceAll("'", "");
                listener.fragment.database.addItem(text_edit, listener.fragment.getString(R.string.personal_shoppinglist_title), listener.fragment.getString(R.string.personal_shoppinglist_title));
                dialog.cancel();
                // reloadItems rebuilds the rows from the database so that the new item appears in
                // the list.
                listener.fragment.reloadItems();
                try {
                    listener.fragment.appState.sendUsageData(listener.fragment.getActivity(),"Personal List",text.getText().toString(), true);
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                try{
                    AppState.trackEvent("ShoppingList","personal shoppingList item added",text.getText().toString()   ,false);
                }catch(Exception ex){
                    ex.printStackTrace();
                }	

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


}
