/*
 * Receiver that maps telephony phone-state broadcasts onto an optional CallListener. Ringing,
 * off-hook and idle each log a line and then fire their own callback. Any other action does
 * nothing. When the receiver is built without a listener, only the logging happens.
 */
package com.dalsanix.voiceclientsdk.receivers

import listeners.CallListener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log

class CallBroadcastReceiver() : BroadcastReceiver() {

    private val logTag = "CallActivity"
    private var callListener : CallListener? = null

    constructor(callListener: CallListener): this() {
        this.callListener = callListener
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action){
            TelephonyManager.ACTION_PHONE_STATE_CHANGED -> {
                // When the extra is missing, `it` is null and String?.equals returns false for
                // each constant, so no callback fires. ignoreCase is false, so the state must
                // match the constant's exact case. The states differ, so at most one branch runs.
                intent.getStringExtra(TelephonyManager.EXTRA_STATE).let {
                    if(it.equals(TelephonyManager.EXTRA_STATE_RINGING, false)){
                        Log.e(logTag, "onReceive: ringing call: $it")
                        callListener?.onCallRinging()
                    }
                    if(it.equals(TelephonyManager.EXTRA_STATE_OFFHOOK, false)){
                        Log.e(logTag, "onReceive: off hook: $it")
                        callListener?.onCallOfHook()
                    }
                    if(it.equals(TelephonyManager.EXTRA_STATE_IDLE, false)){
                        Log.e(logTag, "onReceive: idle: $it")
                        callListener?.onCallIdle()
                    }
                }
            }
        }
    }
}
