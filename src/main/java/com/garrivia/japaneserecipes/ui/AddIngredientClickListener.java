/*
 * Opens an untitled, cancelable dialog where the user can type a personal ingredient for the
 * shopping list. Each click builds a new dialog and logs the action to two analytics calls. It
 * then gives the dialog's text field and the dialog itself to an AddIngredientConfirmListener on
 * the card view, which does the saving. If building the dialog fails, the exception is printed and
 * the dialog is not shown.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class AddIngredientClickListener implements View.OnClickListener {
    final ShoppingListFragment fragment;
    AddIngredientClickListener(ShoppingListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v){
        try {
            final Dialog dialog_ingres = new Dialog(fragment.getActivity());
            dialog_ingres.setCancelable(true);
            dialog_ingres.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_ingres.setContentView(R.layout.personal_ingredient_dialog);
            FlurryAgent.logEvent("personal shoppingList item");
            try{
                // This call has its own try so that a tracking failure does not stop the dialog
                // from opening.
                AppState.trackEvent("ShoppingList","personal shoppingList item","Language- "+AppState.language+" Country- "+AppState.simCountry,false);
            }catch(Exception ex){
                ex.printStackTrace();
            }	
			final EditText edit = (EditText) dialog_ingres
                    .findViewById(R.id.editText_import);

            CardView cv = ((CardView) dialog_ingres.findViewById(R.id.card_view));
            cv.setOnClickListener(new AddIngredientConfirmListener(this,edit,dialog_ingres));

            dialog_ingres.show();

        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
