/*
 * Keeps one Google Analytics tracker for the whole app, built from the global_tracker XML
 * configuration the first time getTracker is called.
 */
package com.garrivia.japaneserecipes;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Synchronized so that two threads calling at once cannot both see null and create two
     * trackers; later calls return the same instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
