// Stand-in for Google Analytics' CampaignTrackingReceiver: keeps the install referrer it is
// handed, and the trackers add it to later hits.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            GoogleAnalytics.getInstance(context).campaign = referrer;
        }
    }
}
