/*
 * Retry button for the recipe grid. Offline, it builds and shows the no-connection dialog again;
 * online, it fetches the fragment's current pageNumber again on the thread pool executor.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garrivia.japaneserecipes.helpers.AppState;

class RetryNoNetworkClickListener implements DialogInterface.OnClickListener {
    final GridFragment fragment;

    RetryNoNetworkClickListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (!AppState.isNetworkConnected(fragment.getActivity(), true)) {
                fragment.buildNoConnectionDialog().show();
            } else {
                // firstPageFetches is reset before fetching the current page again.
                fragment.firstPageFetches = 0;
                // pageNumber is read at tap time, so the retry fetches whatever page the fragment
                // is on at that moment.
                fragment.new FetchRecipesTask(fragment.pageNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
