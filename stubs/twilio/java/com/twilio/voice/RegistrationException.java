// Stand-in for Twilio Voice (com.twilio:voice-android), written for this project: places no call
package com.twilio.voice;

/** Why a registration or unregistration failed. */
public class RegistrationException extends Exception {
    RegistrationException(String message) {
        super(message);
    }
}
