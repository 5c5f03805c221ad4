package listeners

/**
 * Told by BleBroadcastReceiver when a Bluetooth headset's call audio connects or disconnects.
 */
interface BleListener {
    fun onBleConnected()
    fun onBleDisconnect()
}
