/*
 * Twilio MessageListener that resumes a suspended coroutine with the CallInvite it receives. A
 * cancelled invite is ignored, so in that case the continuation keeps waiting.
 */
package com.dalsanix.voiceclientsdk.worker

import util.ResultUnwrapper

import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CallInviteListener internal constructor(
    private val worker: AnswerCallWorker,
    private val continuation: Continuation<CallInvite>
): MessageListener {

    override fun onCallInvite(callInvite: CallInvite) {
        // A continuation can be resumed only once, so a second invite reaching this listener makes
        // resume throw IllegalStateException.
        continuation.resume(callInvite)
        ResultUnwrapper.log(worker.logTag, "mCallInvite Value on onCallInvite" +worker.callInvite)
    }

    override fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?) {

    }
}
