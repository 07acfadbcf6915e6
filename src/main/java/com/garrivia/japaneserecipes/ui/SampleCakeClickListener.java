/*
 * Fills the shopping list with a sample recipe when the user confirms the empty-list dialog. Five
 * ingredients are added under a title built from the localized "sample" string, and three of them
 * are marked checked with "1". ShoppingListFragment tells the sample apart from real recipes by
 * the "(sample)" suffix in the title. reloadItems then redraws the list.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;

import com.garrivia.japaneserecipes.R;

class SampleCakeClickListener implements DialogInterface.OnClickListener {
    final ShoppingListFragment fragment;
    SampleCakeClickListener(ShoppingListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.database.addItem("1 1/2 cups bananas mashed ripe", "Banana Cake ("+fragment.getString(R.string.sample)+")", fragment.getString(R.string.sample));
        fragment.database.addItem("2 teaspoons lemon juice", "Banana Cake ("+fragment.getString(R.string.sample)+")", fragment.getString(R.string.sample));
        // Each updateCheckBool call comes after the matching addItem and uses the same title and
        // ingredient text.
        fragment.database.updateCheckBool("Banana Cake ("+fragment.getString(R.string.sample)+")","2 teaspoons lemon juice","1");
        fragment.database.addItem("3 cups flour", "Banana Cake ("+fragment.getString(R.string.sample)+")", fragment.getString(R.string.sample));
        fragment.database.updateCheckBool("Banana Cake ("+fragment.getString(R.string.sample)+")","3 cups flour","1");
        fragment.database.addItem("1/2 teaspoons baking soda", "Banana Cake ("+fragment.getString(R.string.sample)+")", fragment.getString(R.string.sample));
        fragment.database.addItem("1/4 teaspoon salt", "Banana Cake ("+fragment.getString(R.string.sample)+")", fragment.getString(R.string.sample));
        fragment.database.updateCheckBool("Banana Cake ("+fragment.getString(R.string.sample)+")","1/4 teaspoon salt","1");
        fragment.reloadItems();
    }
}
