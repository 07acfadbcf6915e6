// Stand-in for the GCM client library's GCMRegistrar: there is no GCM server, so register() hands
// out a local registration id, delivered like GCM's own answer: a REGISTRATION broadcast to the
// app, which GCMBroadcastReceiver passes to the app's GCMIntentService. State lives in prefs.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** Every device can use the stand-in. */
    public static void checkDevice(Context context) {
    }

    /** The stand-in needs no manifest permissions of its own. */
    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        context.sendBroadcast(new Intent(ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .putExtra("registration_id", "local-" + UUID.randomUUID()));
    }

    /** Nothing is left to clean up: the stand-in registers no receivers of its own. */
    public static void onDestroy(Context context) {
    }

    public static String getRegistrationId(Context context) {
        // Unlike the library, an app version change does not clear the stored id.
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).putBoolean("onServer", false).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
