/*
 * Sends each analytics event to two Google Analytics trackers, with custom dimensions built from
 * stored user preferences. One lazily created instance holds both trackers and an AppConfig bound
 * to the application context. trackEvent fans one event out through sendEvent to both trackers.
 * sendEvent reads brand, account, user id and email from preferences at send time, so values
 * stored after the tracker is created show up in later hits.
 */
package com.dalsanix.voiceclientsdk;

import android.content.Context;

import app.config.ApiConfig;
import app.config2.ServiceRegistry;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

public final class AnalyticsTracker {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AnalyticsTracker instance;
    private com.google.android.gms.analytics.Tracker primaryTracker, secondaryTracker;
    private AppConfig appConfig;

    private AnalyticsTracker(Context context) {
        // Keeping the application context stops the long-lived instance from holding on to an
        // activity.
        context = context.getApplicationContext();
        appConfig = new AppConfig(context);

        GoogleAnalytics ga = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);

        if (primaryTracker == null)
            primaryTracker = ga.newTracker(ApiConfig.analyticsIdSecondary);
        if(secondaryTracker==null)
            secondaryTracker=ga.newTracker(ApiConfig.analyticsIdPrimary);
    }

    /**
     * Only the first caller's context is used; every later call returns the same instance and
     * ignores its argument.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                }
            }
        }
        return instance;
    }

    private void sendEvent(com.google.android.gms.analytics.Tracker tracker, String userID, String eventCategory, String eventAction, String eventLabel) {
        tracker.send(new HitBuilders.EventBuilder()
                .set("&cd1", ServiceRegistry.getAppName(appConfig.getBrandId()))
                .set("&cd2", appConfig.getAssetAccountId())
                .set("&cd3", appConfig.getUserId())
                .set("&cd5", appConfig.preferences.getPreferences().getString("user_email", "").toLowerCase().trim().endsWith("company.example") || appConfig.getAssetAccountId().toLowerCase().trim().equals("sen42") ? "Admin" : "Client")
                .set("&cd6", "Mobile_Android")
                .set("&cd9", appConfig.preferences.getPreferences().getString("user_email", "").toLowerCase().trim().endsWith("company.example") || appConfig.getAssetAccountId().toLowerCase().trim().equals("sen42") ? "Internal" : "Customer")
                .set("&t", "event")
                .set("&dt", ServiceRegistry.getAppName(appConfig.getBrandId()) + " Android")
                .set("&uid", userID)
                .setCategory(eventCategory)
                .setAction(eventAction)
                .setLabel(eventLabel)
                .build());
    }

    /**
     * Both trackers get an identical hit, with the stored user id sent as &uid and also as cd3.
     */
    public final void trackEvent(String eventCategory, String eventAction, String eventLabel) {
        sendEvent(secondaryTracker, appConfig.getUserId(), eventCategory, eventAction, eventLabel);
        sendEvent(primaryTracker, appConfig.getUserId(), eventCategory, eventAction, eventLabel);
    }
}
