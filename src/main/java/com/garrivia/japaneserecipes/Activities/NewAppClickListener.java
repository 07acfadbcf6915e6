/*
 * Dialog handler that checks connectivity before querying. Offline, it shows the host's
 * no-connection dialog. Online, it starts an AppQueryTask with the "?type=newApp" query on the
 * thread pool executor, so the task can run alongside other AsyncTasks.
 */
package com.garrivia.japaneserecipes.Activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garrivia.japaneserecipes.helpers.AppState;

class NewAppClickListener implements DialogInterface.OnClickListener {

    private final MainActivity host;

    NewAppClickListener(MainActivity _host) {
        this.host = _host;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (!AppState.isNetworkConnected(this.host, true)) {
            host.createNoConnectionDialog().show();
        }
        else {
            host.new AppQueryTask("?type=newApp")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
