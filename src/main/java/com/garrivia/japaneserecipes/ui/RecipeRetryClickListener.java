/*
 * Backs the retry button of the no-connection dialog built by
 * RecipeFragment.createNoConnectionDialog. If the device is still offline it shows a new copy of
 * that dialog; otherwise it starts a new LoadRecipeTask on the thread pool, which repeats the
 * database load.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garrivia.japaneserecipes.helpers.AppState;

class RecipeRetryClickListener implements DialogInterface.OnClickListener {
    final RecipeFragment fragment;

    RecipeRetryClickListener(RecipeFragment recipeFragment) {
        this.fragment = recipeFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (!AppState.isNetworkConnected(fragment.getActivity(), true))
                fragment.createNoConnectionDialog().show();
            else {
                // Retries share the fragment's retryCount, so once two network fallbacks have run,
                // a failed load goes straight to a dialog.
                fragment.new LoadRecipeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
