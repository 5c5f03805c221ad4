// Stand-in for Twilio Voice (com.twilio:voice-android), written for this project: places no call
package com.twilio.voice;

import android.content.Context;

import java.util.Map;

/**
 * Entry point of the voice library: push registration with an access token, and turning a voice
 * push payload into a call invite. Nothing here goes to the network.
 */
public abstract class Voice {

    /** The push service a registration binds the device token to. */
    public enum RegistrationChannel {
        FCM
    }

    private Voice() {
    }

    /**
     * Registers the device token for incoming-call pushes: an empty access or device token is
     * reported to onError, any other pair to onRegistered.
     */
    public static void register(String accessToken, RegistrationChannel channel, String registrationToken,
                                RegistrationListener listener) {
        if (isEmpty(accessToken) || isEmpty(registrationToken)) {
            listener.onError(new RegistrationException("Invalid access token or registration token"),
                    accessToken, registrationToken);
        } else {
            listener.onRegistered(accessToken, registrationToken);
        }
    }

    /** Removes a registration, reporting the same way as register. */
    public static void unregister(String accessToken, RegistrationChannel channel, String registrationToken,
                                  UnregistrationListener listener) {
        if (isEmpty(accessToken) || isEmpty(registrationToken)) {
            listener.onError(new RegistrationException("Invalid access token or registration token"),
                    accessToken, registrationToken);
        } else {
            listener.onUnregistered(accessToken, registrationToken);
        }
    }

    /**
     * Reads a voice push payload: "twi_message_type" twilio.voice.call gives onCallInvite,
     * twilio.voice.cancel gives onCancelledCallInvite. Returns false, calling nothing, for any
     * other payload.
     */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        if (data == null) {
            return false;
        }
        String type = data.get("twi_message_type");
        if ("twilio.voice.call".equals(type)) {
            listener.onCallInvite(new CallInvite(data.get("twi_call_sid"), data.get("twi_from"), data.get("twi_to")));
            return true;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(
                    new CancelledCallInvite(), null);
            return true;
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
