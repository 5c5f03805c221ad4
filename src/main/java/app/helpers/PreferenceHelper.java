package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * The app's preferences: one file named after the package, the same one the helpers open with
 * context.getSharedPreferences(packageName).
 */
public final class PreferenceHelper {
    public final SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Value first, key second, as every caller passes them.
     */
    public void putString(String value, String key) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Writes each entry by the type of its value; a null value removes the key.
     */
    @SuppressWarnings("unchecked")
    public void saveValues(Map<String, ?> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(entry.getKey());
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            } else {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.commit();
    }

    /**
     * Drops the paging cursor of the stream sync.
     */
    public void clearCursor() {
        prefs.edit().remove("cursor").apply();
    }
}
