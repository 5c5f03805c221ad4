// Stand-in for Twilio Voice (com.twilio:voice-android), written for this project: places no call
package com.twilio.voice;

/** An invite the caller withdrew before it was answered. */
public class CancelledCallInvite {
    CancelledCallInvite() {
    }
}
