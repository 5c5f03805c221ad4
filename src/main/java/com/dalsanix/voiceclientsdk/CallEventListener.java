/*
 * Handles Twilio Call events for the CallService that owns it, keeping the service's connected
 * flag, active call and call screen in step. On connect it routes to the incoming or outgoing
 * handler and disconnects at once if a hangup was requested earlier. On connect failure it reports
 * the error from the call invite and closes the screen. On disconnect it clears call state and,
 * when the call has a SID, broadcasts a call log entry and sends an analytics event. Both failure
 * and disconnect end by clearing the notification flag and stopping the service.
 */
package com.dalsanix.voiceclientsdk;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.voiceclientsdk.jdos.CallDirection;
import com.dalsanix.voiceclientsdk.jdos.VoiceActivityJdo;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;

import logging.AppLogger;
import com.dalsanix.voiceclientsdk.CallErrorReporter;

final class CallEventListener implements Call.Listener {
    final CallService service;

    CallEventListener(CallService callService) {
        this.service = callService;
    }

    /**
     * Ringing, reconnecting and reconnected events are ignored.
     */
    @Override
    public final void onRinging(@NonNull Call call) {

    }

    @Override
    public final void onConnected(Call activeCall) {
        CallService service = this.service;
        CallService.setConnected(service,true);
        AppLogger.debug("TwillioVoiceService", "Connected");
        // activeCall must be set before the handlers and the pending-hangup check run, because
        // that check disconnects through this field.
        service.activeCall = activeCall;
        if (service.callDirection == CallDirection.INCOMING) {
            CallService.onIncomingCallConnected(service);
        } else {
            CallService.onOutgoingCallConnected(service);
        }

        if (service.callActivity != null) {
            ((CallActivity) service.callActivity).onCallConnected();
        }
        // isHangupPending is static. A hangup that arrived before the call connected ends the call
        // right after it connects.
        if (CallService.isHangupPending) {
            service.activeCall.disconnect();
            service.cleanUpCall();
        }

    }

    @Override
    public final void onReconnecting(@NonNull Call call, @NonNull CallException callException) {
    }

    @Override
    public final void onReconnected(@NonNull Call call) {
    }

    @Override
    public final void onConnectFailure(@NonNull Call call, @NonNull CallException error) {
        CallService service = this.service;

        // Reports the failure with the SID, caller and callee taken from the service's call
        // invite, and the Twilio error code as text.
        CallErrorReporter.report(
                service,
                service.callInvite.getCallSid(),
                service.callInvite.getFrom(),
                service.callInvite.getTo(),
                String.valueOf(error.getErrorCode()),
                error.getMessage()

        );

        CallService.setConnected(service, false);
        AppLogger.debug("TwillioVoiceService", "Connect failure");
        // For example, code 31000 with message "x" logs "Call Error: 31000, x".
        AppLogger.debug("TwillioVoiceService", " Connect failure " + String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage()));
        if(service.callActivity != null) {
            ((CallActivity)service.callActivity).finishAndRemoveTask();
        }

        CallService.isCallOngoing=false;
        AnswerCallWorker.clearNotificationShown();
        service.stopSelf();
    }

    @Override
    public final void onDisconnected(@NonNull Call activeCall, CallException callException) {
        CallService service = this.service;
        // Turns the speakerphone off so audio routing does not stay on the speaker after the call.
        service.audioManager.setSpeakerphoneOn(false);
        CallService.setConnected(service,false);
        AppLogger.debug("TwillioVoiceService", "onDisconnected Called");
        service.activeCall = null;
        service.cleanUpCall();
        if (service.callActivity != null) {
            ((CallActivity) service.callActivity).finishAndRemoveTask();
        }
        CallService.isCallOngoing = false;

        // Calls that never received a SID skip both the call log and the analytics event.
        if (activeCall.getSid() != null) {
            VoiceActivityJdo jdo = new VoiceActivityJdo();
            jdo.setCallSid(activeCall.getSid());
            jdo.setContactId(service.contact.getId());
            // The name is the first name plus the last name, with a null last name becoming "". A
            // null first name leaves the name unset.
            if (service.contact.getFirstName() != null)
                jdo.setContactName(service.contact.getFirstName() + " " + (service.contact.getLastName() == null ? "" : service.contact.getLastName()));

            jdo.setStartTime(service.callStartTime);
            // Duration is in seconds: 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
            jdo.setDuration((service.hours * 60 * 60) + (service.minutes * 60) + service.seconds);

            // Each direction gets its own fixed call type id. Any other direction leaves both the
            // direction and the type unset.
            if (service.callDirection == CallDirection.INCOMING) {
                jdo.setDirection("Inbound");
                jdo.setCallTypeId("a7c2e057-7124-4f94-aa97-c06472c28bf0");
            } else if (service.callDirection == CallDirection.OUTGOING) {
                jdo.setDirection("Outbound");
                jdo.setCallTypeId("8b14547d-eb03-4c48-b240-d94e3667b451");
            }

            jdo.setFromNumber(activeCall.getFrom());
            jdo.setToNumber(service.contact.getNumber());

            // Receivers registered for ACTION_ADD_CALL_LOG on the local broadcast manager get the
            // entry under call_log_jdo.
            LocalBroadcastManager
                    .getInstance(service)
                    .sendBroadcast(new Intent("ACTION_ADD_CALL_LOG")
                            .putExtra("call_log_jdo", jdo));

            String callDuration =  "";

            // For example, 0 h 3 min 7 s gives "03 : 07", and 1 h 3 min 7 s gives "01 : 03 : 07".
            if(service.hours>0) {
                callDuration = String.format(
                        "%02d : %02d : %02d",
                        service.hours,
                        service.minutes,
                        service.seconds
                );
            }
            else {
                callDuration = String.format(
                        "%02d : %02d",
                        service.minutes,
                        service.seconds
                );
            }

            // The event action is the call SID and the label is "Success -" followed by the
            // formatted duration.
            AnalyticsTracker.getInstance(service).trackEvent("BL Call", activeCall.getSid(), "Success -" + callDuration);

        }
        AnswerCallWorker.clearNotificationShown();
        service.stopSelf();
    }

}
