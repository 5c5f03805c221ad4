package call;

/**
 * A voice call in progress, as the app's screens follow it through the ACTION_CALL_STATE_CHANGED
 * broadcast (extra call_state).
 */
public final class CallSession {

    private CallSession() {
    }

    /** Where a call stands: started (connected) or ended. */
    public enum CallStatus {
        STARTED,
        ENDED
    }
}
