/*
 * Opens the options dialog for a shopping list recipe title row and wires its three entries:
 * share, delete all and view recipe. Each entry's listener gets this object and the dialog, and
 * reaches the adapter and row position through it. Null rows get no dialog, and so do rows whose
 * text contains the localized sample string in parentheses.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class RecipeOptionsClickListener implements View.OnClickListener {
    final ShoppingListFragment.ShoppingListAdapter adapter;
    final int position;

    RecipeOptionsClickListener(ShoppingListFragment.ShoppingListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            if(adapter.owner.rowTexts.get(position)!= null && !adapter.owner.rowTexts.get(position).contains("(" + adapter.owner.getString(R.string.sample) + ")")){
                final Dialog optionsDialog = new Dialog(adapter.owner.getActivity());
                optionsDialog.setCancelable(true);
                // requestWindowFeature must come before setContentView, or Android throws.
                optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                optionsDialog.setContentView(R.layout.shoppinglist_options);
                FlurryAgent.logEvent("Options - Shopping list");
                try {
                    AppState.trackEvent("ShoppingList", "Shopping list options", "Language- " + AppState.language
                            + " Country- " + AppState.simCountry, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog is shown before its views are looked up; findViewById works because
                // the content view is already set.
                optionsDialog.show();
                final TextView shareList = (TextView) optionsDialog
                        .findViewById(R.id.Share_shopping_list);
                final TextView deleteAll = (TextView) optionsDialog
                        .findViewById(R.id.Delete_all_ingredients);
                final TextView viewRecipe = (TextView) optionsDialog
                        .findViewById(R.id.View_recipe);
                TextView header = (TextView) optionsDialog.findViewById(R.id.recipe_options_header);
                header.setText(adapter.owner.rowTexts.get(position));
                // The row titled with the personal shopping list string hides View recipe and
                // keeps share and delete all.
                if(adapter.owner.rowTexts.get(position)!=null&&adapter.owner.rowTexts.get(position).equals(adapter.owner.getString(R.string.personal_shoppinglist_title))) {
                    viewRecipe.setVisibility(View.GONE);
                }
                // All three listeners share optionsDialog, and each one closes it when chosen.
                shareList.setOnClickListener(new ShareListClickListener(this, optionsDialog));
                deleteAll.setOnClickListener(new DeleteAllClickListener(this, optionsDialog));
                viewRecipe.setOnClickListener(new ViewRecipeClickListener(this, optionsDialog));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }


}
