// Stand-in for Google Play's In-app Billing v3 service interface (the AIDL IInAppBillingService).
// Stub.asInterface hands back the local stand-in store, LocalBillingService, whatever binder the
// bound service gives, so the app binds as usual and nothing is contacted.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            // Null or other binders give the local store; generated AIDL gives null or a proxy.
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder
                    : LocalBillingService.INSTANCE;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
