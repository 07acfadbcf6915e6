/*
 * Holds one shared wake lock that wakes the device and keeps the screen on until it is released,
 * and acquiring again releases the previous lock first.
 */
package com.garrivia.japaneserecipes;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {
    // Use a PowerManager and acquire a WAKE_LOCK
    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context) {
        // Releasing the old lock first means at most one lock from this class is held at a time.
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Clearing the field makes a second release call do nothing.
        wakeLock = null;
    }
}
