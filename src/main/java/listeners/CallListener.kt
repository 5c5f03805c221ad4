package listeners

/**
 * Told by CallBroadcastReceiver about the phone's own call state: ringing, off hook (a call is
 * active) or idle.
 */
interface CallListener {
    fun onCallRinging()
    fun onCallOfHook()
    fun onCallIdle()
}
