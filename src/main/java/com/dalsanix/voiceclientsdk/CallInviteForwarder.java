/*
 * Receives CallInvite messages from the Twilio Voice SDK and rebroadcasts each invite locally so
 * the call activity can pick it up. Cancelled invites are ignored.
 */
package com.dalsanix.voiceclientsdk;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.AppLogger;

import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;

final class CallInviteForwarder implements MessageListener {
    final CallActivity.ActivityHolder owner;

    CallInviteForwarder(CallActivity.ActivityHolder holder) {
        this.owner = holder;
    }

    @Override
    public final void onCallInvite(@NonNull CallInvite callInvite) {
        AppLogger.debug("Firebase", " CallInvite received from persisted value");
        // The static flag is cleared before broadcasting, which tells the activity that the invite
        // it was waiting for has arrived.
        CallActivity.isAwaitingCallInvite = false;
        Intent intent = new Intent();
        intent.setAction("ACTION_OUT_BOUND_CALL_INVITE");
        intent.putExtra("intent_call_invite_object", callInvite);
        // The holder's activity serves as the context. Receivers of ACTION_OUT_BOUND_CALL_INVITE
        // find the invite under intent_call_invite_object.
        LocalBroadcastManager.getInstance(this.owner.callActivity).sendBroadcast(intent);
    }

    @Override
    public final void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException) {
        // no-op
    }
}
