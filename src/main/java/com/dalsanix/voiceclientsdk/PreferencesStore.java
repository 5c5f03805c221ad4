package com.dalsanix.voiceclientsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The voice client's own preferences file (user info, tokens, the setup flag), apart from the
 * app's, so VoiceClient.logout can clear it whole.
 */
public final class PreferencesStore {
    private static final String FILE_NAME = "voice_client_preferences";

    private final SharedPreferences preferences;

    public PreferencesStore(Context context) {
        this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Stores every entry (a null value removes its key) in one synchronous write. */
    public void putAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            put(editor, entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /** Value first, key second; Boolean, Integer and Long keep their type, anything else is a String. */
    public void putValue(Object value, String key) {
        SharedPreferences.Editor editor = preferences.edit();
        put(editor, key, value);
        editor.commit();
    }

    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
    }
}
