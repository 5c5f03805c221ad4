// Stand-in for play-services-analytics (Universal Analytics), written for this project: no
// registry serves its classes. Hits are logged, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Sends hits for one tracking id; the screen name set here goes with each later hit. */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", trackingId + " " + (screenName == null ? "" : screenName + " ") + hit);
    }
}
