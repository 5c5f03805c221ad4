package com.dalsanix.voiceclientsdk;

import android.content.Context;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

/**
 * Reports a call that failed to connect: a log line and a Sentry event carrying the call sid,
 * both numbers and the voice error code.
 */
final class CallErrorReporter {
    private static final String TAG = "CallErrorReporter";

    private CallErrorReporter() {
    }

    static void report(Context context, String callSid, String from, String to, String errorCode, String message) {
        Log.e(TAG, "Call " + callSid + " from " + from + " to " + to + " failed: " + errorCode + " " + message);
        Sentry.captureMessage("Call connect failure: " + errorCode + " " + message, scope -> {
            scope.setLevel(SentryLevel.ERROR);
            scope.setTag("call_sid", String.valueOf(callSid));
            scope.setTag("call_error_code", String.valueOf(errorCode));
            scope.setExtra("call_from", String.valueOf(from));
            scope.setExtra("call_to", String.valueOf(to));
            scope.setExtra("package", context != null ? context.getPackageName() : "");
        });
    }
}
