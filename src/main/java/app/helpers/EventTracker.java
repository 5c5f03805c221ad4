package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Product analytics: named events with properties, sent to Firebase Analytics with the signed-in
 * user's common properties.
 */
public final class EventTracker {
    private final Context context;
    private final SharedPreferences prefs;

    public EventTracker(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = new PreferenceHelper(context).getPreferences();
    }

    /**
     * Ties the events that follow to the signed-in user and the account and brand in use.
     */
    public void initialize() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserId(prefs.getString("id", ""));
        analytics.setUserProperty("account_id", prefs.getString("account_id", ""));
        analytics.setUserProperty("brand_id", prefs.getString("brand_id", ""));
    }

    /**
     * The properties every event carries: who is signed in, on which account and app version.
     */
    public HashMap<String, String> getEventProperties() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("user_email", prefs.getString("user_login", ""));
        properties.put("account_id", prefs.getString("account_id", ""));
        properties.put("brand_id", prefs.getString("brand_id", ""));
        properties.put("version_name", "3.2.2.20241025");
        return properties;
    }

    /**
     * Logs one event; Firebase takes names of letters, digits and underscores only.
     */
    public void trackEvent(String name, Map<String, ?> properties) {
        Bundle bundle = new Bundle();
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(name.replaceAll("[^A-Za-z0-9_]", "_"), bundle);
    }

    /**
     * Logs a successful sign-in as the "Login" event, with the common properties.
     */
    public void logLogin() {
        trackEvent("Login", getEventProperties());
    }
}
