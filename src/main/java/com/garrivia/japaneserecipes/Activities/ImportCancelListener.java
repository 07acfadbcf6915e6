/*
 * Dialog button handler that closes the host ImportActivity, whichever button index it receives.
 */
package com.garrivia.japaneserecipes.Activities;

import android.content.DialogInterface;

class ImportCancelListener implements DialogInterface.OnClickListener {
    private final ImportActivity host;

    ImportCancelListener(ImportActivity _host) {
        this.host = _host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.host.finish();
    }
}
