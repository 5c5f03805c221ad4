/*
 * Broadcast receiver that turns Bluetooth headset audio-state broadcasts into calls on an optional
 * BleListener. Audio connected calls onBleConnected, and audio disconnected calls onBleDisconnect.
 * Each event is logged first. Other actions and other state values are ignored.
 */
package com.dalsanix.voiceclientsdk.receivers

import listeners.BleListener

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * The no-argument constructor leaves the listener null so that Android can create the receiver
 * itself. In that case events are only logged.
 */
class BleBroadcastReceiver() : BroadcastReceiver() {

    private val logTag = "CallActivity"
    private var bleListener: BleListener? = null

    constructor(bleListener: BleListener) : this() {
        this.bleListener = bleListener
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?,
    ) {
        when (intent?.action) {
            BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED -> {
                // A missing EXTRA_STATE defaults to disconnected, so such an intent reports a
                // disconnect. STATE_AUDIO_CONNECTING matches neither branch.
                when (val state =
                    intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED)) {
                    BluetoothHeadset.STATE_AUDIO_CONNECTED -> {
                        Log.e(logTag, "onReceive: STATE_AUDIO_CONNECTED $state")
                        bleListener?.onBleConnected()
                    }
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED -> {
                        Log.e(logTag, "onReceive: STATE_AUDIO_DISCONNECTED $state")
                        bleListener?.onBleDisconnect()
                    }
                }
            }
        }
    }
}
