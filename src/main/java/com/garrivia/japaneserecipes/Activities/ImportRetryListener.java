/*
 * Dialog button handler that runs ImportActivity's loadAndLogImport again, so the user can retry
 * the import from the dialog.
 */
package com.garrivia.japaneserecipes.Activities;

import android.content.DialogInterface;

class ImportRetryListener implements DialogInterface.OnClickListener {
    private final ImportActivity host;

    ImportRetryListener(ImportActivity _host) {
        this.host = _host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.host.loadAndLogImport();
    }
}
