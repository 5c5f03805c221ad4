package app.util;

import android.content.SharedPreferences;

/**
 * Joins the parts of a URL (or any text) in order onto the given builder.
 */
public final class UrlBuilder {
    public static String build(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * The prefix builder with the stored string of key (def when unset) appended, as a string:
     * ("Bearer ", token) gives "Bearer " + token.
     */
    public static String getPrefixedPref(SharedPreferences prefs, String key, String def, StringBuilder prefix) {
        return prefix.append(prefs.getString(key, def)).toString();
    }
}
