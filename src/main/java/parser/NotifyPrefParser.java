package parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.PreferenceHelper;

/**
 * Stores the user's notification preference from a server reply: its type (ALL, FOCUS or
 * NOTHING) as "global_settings" and, when present, the muted streams (data.muteCollabs) as
 * "muted_streams", the same keys the realtime "user_notification_pref" message writes.
 */
public final class NotifyPrefParser {
    private final SharedPreferences prefs;

    public NotifyPrefParser(Context context) {
        prefs = new PreferenceHelper(context).getPreferences();
    }

    /**
     * The preference is read from data["notification-preference"], data, or the reply itself,
     * whichever holds its "type". A reply without one changes nothing.
     */
    public void save(String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONObject preference = root;
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                preference = data.optJSONObject("notification-preference") != null
                        ? data.getJSONObject("notification-preference")
                        : data;
            }
            if (!preference.has("type")) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("global_settings", preference.getString("type"));
            JSONObject collabs = preference.optJSONObject("data");
            if (collabs != null && collabs.has("muteCollabs")) {
                editor.putString("muted_streams", collabs.getString("muteCollabs"));
            }
            editor.commit();
        } catch (JSONException e) {
            Log.e("NotifyPrefParser", "Not a notification preference: " + response, e);
        }
    }
}
