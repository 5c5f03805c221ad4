/*
 * Sends every analytics event and screen view twice, once to each of two Google Analytics
 * trackers, through one lazily created instance per process. `logEvent` and `logScreenView` pick a
 * user id per tracker: the `id` preference for the primary and `asset_account_id` for the
 * secondary. `sendEvent` and `sendScreenView` then attach the same custom dimensions to each hit.
 * All of them are read from shared preferences at send time, so each hit reflects the preference
 * values at the moment of the call, not at construction.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.config2.Endpoints;
import app.config2.ServiceRegistry;

public final class AnalyticsTracker {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully constructed object.
     */
    private static volatile AnalyticsTracker instance;
    private final Tracker primaryTracker;
    private final Tracker secondaryTracker;
    private GoogleAnalytics analytics;
    private Tracker primaryTrackerSource;
    private Tracker secondaryTrackerSource;
    SharedPreferences prefs;
    Context context;

    private AnalyticsTracker(Context paramContext) {
        // Only the application context is kept, so the long-lived singleton never holds on to an
        // Activity passed by a caller.
        context = paramContext.getApplicationContext();
        analytics = GoogleAnalytics.getInstance(paramContext);
        // The package-named preference file is the same one FailedRequestStore and FullAuthHelper
        // read, so login and account values written there show up in later hits.
        prefs = paramContext.getSharedPreferences(paramContext.getPackageName(), Context.MODE_PRIVATE);
        if (primaryTrackerSource == null) {
            // Each construction creates a new tracker from its tracking id, so the singleton is
            // what keeps the app to one primary and one secondary tracker.
            primaryTrackerSource = this.analytics.newTracker(Endpoints.analyticsTrackingId1);
        }

        primaryTracker = primaryTrackerSource;

        if (secondaryTrackerSource == null) {
            secondaryTrackerSource = this.analytics.newTracker(Endpoints.analyticsTrackingId2);
        }

        secondaryTracker = secondaryTrackerSource;
    }

    /**
     * The application context of the first context passed is kept for the life of the instance.
     * Later contexts are ignored.
     */
    public static AnalyticsTracker getInstance(Context paramContext) {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(paramContext);
                }
            }
        }
        return instance;
    }

    /**
     * Dimensions cd1 to cd6 and cd9 are set; missing preferences become empty strings. cd5 and cd9
     * share one test on the lowercased, trimmed login suffix or account id: if it matches, they
     * are Admin/Internal, otherwise Client/Customer.
     */
    private void sendEvent(Tracker tracker, String uid, String categoryName, String action, String label) {
        tracker.send((new HitBuilders.EventBuilder())
                .set("&cd1", ServiceRegistry.getAppName(prefs.getString("brand_id", context.getString(R.string.app_brand))))
                .set("&cd2", prefs.getString("asset_account_id", ""))
                .set("&cd3", prefs.getString("id", ""))
                .set("&cd4", "3.2.2.20241025_91")
                .set("&cd5", (prefs.getString("user_login", "").toLowerCase().trim().endsWith("company.example") || prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42")) ? "Admin" : "Client")
                .set("&cd6", "Mobile_Android")
                .set("&cd9", (prefs.getString("user_login", "").toLowerCase().trim().endsWith("company.example") || prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42")) ? "Internal" : "Customer")
                .set("&t", "event")
                .set("&dt", (context.getString(R.string.app_name) + " Android"))
                .set("&uid", uid)
                .setCategory(categoryName)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    private void sendScreenView(Tracker tracker, String uid, String loc) {
        // setScreenName changes the tracker itself, so the screen name also stays on that tracker
        // for hits sent after this one.
        tracker.setScreenName(loc);
        tracker.send((new HitBuilders.ScreenViewBuilder())
                .set("&cd1", ServiceRegistry.getAppName(prefs.getString("brand_id", context.getString(R.string.app_brand))))
                .set("&cd2", prefs.getString("asset_account_id", ""))
                .set("&cd3", prefs.getString("id", ""))
                .set("&cd4", "3.2.2.20241025_91")
                .set("&cd5", (prefs.getString("user_login", "").toLowerCase().trim().endsWith("company.example") || prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42")) ? "Admin" : "Client")
                .set("&cd6", "Mobile_Android")
                .set("&cd9", (prefs.getString("user_login", "").toLowerCase().trim().endsWith("company.example") || prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42")) ? "Internal" : "Customer")
                .set("&t", "pageview")
                .set("&dt", (context.getString(R.string.app_name) + " Android"))
                .set("&uid", uid)
                .set("&dp", loc)
                .build());
    }

    /**
     * One call produces two hits. If `id` or `asset_account_id` is not stored yet, the matching
     * hit goes out with an empty uid instead of being skipped.
     */
    public final void logEvent(String paramString1, String paramString2, String paramString3) {
        String str_primary_uid = prefs.getString("id", "");
        sendEvent(primaryTracker, str_primary_uid, paramString1, paramString2, paramString3);

        String str_secondary_uid = prefs.getString("asset_account_id", "");
        sendEvent(secondaryTracker, str_secondary_uid, paramString1, paramString2, paramString3);
    }

    /**
     * As with logEvent, the same screen name goes to both trackers, each with its own uid.
     */
    public final void logScreenView(String paramString) {
        String str_primary_uid = prefs.getString("id", "");
        sendScreenView(primaryTracker, str_primary_uid, paramString);

        String str_secondary_uid = prefs.getString("asset_account_id", "");
        sendScreenView(secondaryTracker, str_secondary_uid, paramString);
    }
}
