package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat-support SDK's preferences file, "chat_sdk_preference" (the visitor id, the brand id,
 * and the ids of the downloads that can still be cancelled).
 */
public final class PreferenceStore {
    private static final String FILE_NAME = "chat_sdk_preference";
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences sharedPreferences() {
        return prefs;
    }

    /**
     * Value first, key second, as the callers pass them.
     */
    public void save(String value, String key) {
        prefs.edit().putString(key, value).apply();
    }
}
