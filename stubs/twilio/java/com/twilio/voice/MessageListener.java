// Stand-in for Twilio Voice (com.twilio:voice-android), written for this project: places no call
package com.twilio.voice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives what Voice.handleMessage read from a push payload. */
public interface MessageListener {
    void onCallInvite(@NonNull CallInvite callInvite);

    void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException);
}
