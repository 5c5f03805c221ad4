package app.update.internal;

import android.util.Log;

import java.util.Locale;

/**
 * Log lines of the in-app update client, under the tag "PlayCore" with the given sub-tag
 * prefixed to each message. Messages are String.format patterns.
 */
public final class Logger {

    private static final String TAG = "PlayCore";
    private final String prefix;

    public Logger(String tag) {
        this.prefix = "UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] " + tag + " : ";
    }

    public void info(String format, Object... args) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, prefix + format(format, args));
        }
    }

    public void error(Throwable throwable, String format, Object... args) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, prefix + format(format, args), throwable);
        }
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
