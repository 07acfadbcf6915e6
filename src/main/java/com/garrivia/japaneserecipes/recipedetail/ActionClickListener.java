/*
 * Closes the adapter's tip overlay when its action is tapped, clears tipShown and asks the adapter
 * to rebind every row so the rows held back appear.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter adapter;

    ActionClickListener(RecipeDetailAdapter recipeDetailAdapter) {
        adapter = recipeDetailAdapter;
    }

    @Override
    public void onClick(View v) {
        try {
            try {
                // The overlay reference can be null when no tip was created; cleanup is then
                // skipped, but the flag reset and refresh still run.
                if (adapter.showcaseView != null) {
                    adapter.showcaseView.cleanUp();
                }
                // With the tip gone, the rows held back while it showed are bound again.
                adapter.tipShown = false;
                adapter.notifyDataSetChanged();
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
