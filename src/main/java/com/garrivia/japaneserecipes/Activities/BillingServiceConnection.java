/*
 * Keeps MainActivity's billing service reference in step with the binding: on connect it wraps the
 * binder as the in-app billing interface and then asks the host to fetch premium features, and on
 * disconnect it clears the reference.
 */
package com.garrivia.japaneserecipes.Activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {

    private final MainActivity host;

    BillingServiceConnection(MainActivity _host) {
        this.host = _host;
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.host.billingService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The reference is set before the fetch starts. An exception from the fetch is only
        // printed, so the connection and the assigned service stay in place.
        this.host.billingService = IInAppBillingService.Stub.asInterface(service);

        try {
            this.host.fetchPremiumFeatures();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
