/*
 * Logs the result of unregistering an old FCM token from Twilio Voice push. An error is logged
 * with its message and the token, success with a fixed message.
 */
package com.dalsanix.voiceclientsdk;

import logging.AppLogger;

import com.twilio.voice.RegistrationException;
import com.twilio.voice.UnregistrationListener;

final class UnregisterLogListener implements UnregistrationListener {
    UnregisterLogListener() {
    }

    @Override
    public final void onError(RegistrationException error, String accessToken, String fcmToken) {
        // The message and the token are joined with single spaces.
        AppLogger.info("AppConfig", "Old Fcm Token Unregister Error " + error.getMessage() + " " + fcmToken);
    }

    @Override
    public final void onUnregistered(String accessToken, String fcmToken) {
        AppLogger.info("AppConfig", "Old Fcm Token Unregistered ");
    }
}
