// Stand-in for play-services-analytics (Universal Analytics), written for this project: no
// registry serves its classes. Hits are logged, not sent.
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out one tracker per tracking id. */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
