/*
 * Dialog button handler that finishes the host MainActivity, whatever button id it receives.
 */
package com.garrivia.japaneserecipes.Activities;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    private final MainActivity host;
    ExitClickListener(MainActivity _host) {
        this.host = _host;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.host.finish();
    }
}
