package logging;

import android.util.Log;

/**
 * Debug and info log lines of the realtime socket code.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
