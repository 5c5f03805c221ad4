// Stand-in for Twilio Voice (com.twilio:voice-android), written for this project: places no call
package com.twilio.voice;

/** Outcome of Voice.unregister. */
public interface UnregistrationListener {
    void onUnregistered(String accessToken, String fcmToken);

    void onError(RegistrationException registrationException, String accessToken, String fcmToken);
}
