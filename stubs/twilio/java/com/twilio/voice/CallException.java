// Stand-in for Twilio Voice (com.twilio:voice-android), written for this project: places no call
package com.twilio.voice;

/** Why a call failed to connect or ended, with the numeric error code. */
public class CallException extends Exception {
    private final int errorCode;

    CallException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
