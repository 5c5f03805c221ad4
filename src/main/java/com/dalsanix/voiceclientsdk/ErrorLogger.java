package com.dalsanix.voiceclientsdk;

import android.content.Context;
import android.util.Log;

import io.sentry.Sentry;

/**
 * Records an error of the voice client: a log line and a Sentry event tagged with the app's
 * package.
 */
final class ErrorLogger {
    private static final String TAG = "VoiceClient";

    private ErrorLogger() {
    }

    static void error(Context context, Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        final String packageName = context != null ? context.getPackageName() : "";
        Sentry.captureException(e, scope -> scope.setTag("voice_client_package", packageName));
    }
}
