package com.dalsanix.voiceclientsdk.worker

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalsanix.voiceclientsdk.CallService
import com.twilio.voice.CallInvite
import com.twilio.voice.Voice
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import util.ResultUnwrapper

/**
 * Turns a voice push (its payload is the input data) into a call invite and starts CallService
 * ringing for it. Only one invite rings at a time: a second one that arrives before the call is
 * over is dropped until clearNotificationShown is called.
 */
class AnswerCallWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    val logTag = "AnswerCallWorker"

    /** The invite read from the payload, once CallInviteListener delivered it. */
    var callInvite: CallInvite? = null
        private set

    override suspend fun doWork(): Result {
        val data = HashMap<String, String>()
        for ((key, value) in inputData.keyValueMap) {
            if (value != null) {
                data[key] = value.toString()
            }
        }
        callInvite = withTimeoutOrNull(INVITE_TIMEOUT_MS) {
            suspendCancellableCoroutine<CallInvite?> { continuation ->
                if (!Voice.handleMessage(applicationContext, data, CallInviteListener(this@AnswerCallWorker, continuation))) {
                    continuation.resumeWith(kotlin.Result.success(null))
                }
            }
        }
        val invite = callInvite ?: return Result.success()
        synchronized(AnswerCallWorker::class.java) {
            if (notificationShown) {
                ResultUnwrapper.log(logTag, "A call is already ringing; invite " + invite.callSid + " dropped")
                return Result.success()
            }
            notificationShown = true
        }
        val intent = Intent(applicationContext, CallService::class.java)
            .setAction(CallService.ACTION_INCOMING_CALL)
            .putExtra(CallService.EXTRA_CALL_INVITE, invite)
        ContextCompat.startForegroundService(applicationContext, intent)
        return Result.success()
    }

    companion object {
        private const val INVITE_TIMEOUT_MS = 10_000L

        @Volatile
        private var notificationShown = false

        /** Lets the next invite ring; called once the current call has ended or failed. */
        @JvmStatic
        fun clearNotificationShown() {
            notificationShown = false
        }
    }
}
