package app.listeners;

/**
 * Told when an interaction shown in detail changes what may be done with it.
 */
public interface InteractionListener {

    /**
     * noNotes: the interaction holds no notes; titleMissing: its title is "N/A".
     */
    void updateState(String interactionId, boolean noNotes, boolean titleMissing);
}
