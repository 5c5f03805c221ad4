/*
 * Logs the outcome of Twilio Voice registration for FCM push, success or the error message, each
 * with the FCM token used.
 */
package com.dalsanix.voiceclientsdk;

import logging.AppLogger;

import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;

final class RegistrationLogListener implements RegistrationListener {
    RegistrationLogListener() {
    }

    @Override
    public final void onRegistered(String accessToken, String fcmToken) {
        AppLogger.info("AppConfig", "onRegistration Successful");
        AppLogger.info("AppConfig", "FCM Token : " + fcmToken);

    }

    @Override
    public final void onError(RegistrationException error, String accessToken, String fcmToken) {
        // Errors are only logged at info level; nothing is retried or rethrown.
        AppLogger.info("AppConfig", "Error : " + error.getMessage());
        AppLogger.info("AppConfig", "FCM Token : " + fcmToken);
    }
}
