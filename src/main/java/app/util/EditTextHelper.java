package app.util;

import android.util.Log;

/**
 * Debug log lines of the contact lists: a message and the number it is about.
 */
public final class EditTextHelper {

    private EditTextHelper() {
    }

    /** Logs message followed by value under tag, e.g. "Visible count:12". */
    public static void logMessage(String message, int value, String tag) {
        Log.d(tag, message + value);
    }
}
