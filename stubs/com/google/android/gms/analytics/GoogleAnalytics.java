// Stand-in for Google Analytics (Play services): hands out trackers that keep their hits in
// memory; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;
    String campaign;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        // Ignores the config resource, which the library reads for the tracking id.
        return new Tracker(this);
    }
}
