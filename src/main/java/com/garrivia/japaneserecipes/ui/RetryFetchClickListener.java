/*
 * Retry button for the category load. Offline, it builds and shows a new no-connection dialog;
 * online, it restarts LoadCategoriesTask on the thread pool executor.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garrivia.japaneserecipes.helpers.AppState;

class RetryFetchClickListener implements DialogInterface.OnClickListener {
    final CategoryListFragment fragment;

    RetryFetchClickListener(CategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            if (!AppState.isNetworkConnected(fragment.getActivity(), true)) {
                fragment.createNoConnectionDialog().show();
            } else {
                // The reload count is reset before the load restarts.
                fragment.reloadCount = 0;

                // With THREAD_POOL_EXECUTOR the task runs in parallel with other AsyncTasks
                // instead of queuing on the serial default.
                fragment.new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
