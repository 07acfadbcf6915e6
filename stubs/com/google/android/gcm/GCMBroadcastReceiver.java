// Stand-in for the GCM client library's GCMBroadcastReceiver: passes GCM's REGISTRATION and
// RECEIVE intents to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkg = context.getPackageName();
        context.startService(new Intent(intent).setClassName(pkg, pkg + ".GCMIntentService"));
    }
}
