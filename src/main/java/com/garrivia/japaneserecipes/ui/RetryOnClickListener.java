/*
 * Retry button of the no-connection dialog. While the device is still offline, it shows the dialog
 * again. Otherwise it resets reloadCount to 0, restoring HomeResponseHandler's two-reload
 * allowance, and starts a fresh HomeLoadTask.
 */
package com.garrivia.japaneserecipes.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garrivia.japaneserecipes.helpers.AppState;

class RetryOnClickListener implements DialogInterface.OnClickListener {
    final HomeFragment fragment;

    RetryOnClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (!AppState.isNetworkConnected(fragment.getActivity(), true))
                fragment.createNoConnectionDialog().show();
            else {
                fragment.reloadCount = 0;
                fragment.new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
