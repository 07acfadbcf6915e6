/*
 * Snackbar action from the add-all flow. It replaces the main frame with a new
 * ShoppingListFragment and pushes it on the back stack under AppState.shoppingListTag.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.ui.ShoppingListFragment;

class ViewShoppingListListener implements View.OnClickListener {

    final AddAllShoppingConfirmListener parent;

    ViewShoppingListListener(AddAllShoppingConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        try {
            // Two hops, from the confirm listener to the dialog listener and then to the adapter,
            // reach the fragment manager.
            FragmentTransaction ft = parent.parent.recipeScreen.fragmentManager.beginTransaction();
            ShoppingListFragment shoppingListFragment = new ShoppingListFragment();
            try {
                // The animation call is guarded on its own so the transaction still commits
                // without it.
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ft.replace(R.id.frame_container, shoppingListFragment);
            ft.addToBackStack(AppState.shoppingListTag);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
