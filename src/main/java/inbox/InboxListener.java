package inbox;

import com.dalsanix.anywhereworks.object.Interaction;

import java.util.ArrayList;

/**
 * A screen told by InboxManager about changes to the interactions of the folder it shows, on the
 * main thread.
 */
public interface InboxListener {

    /**
     * The folder's new list. moved is true when interactions left the folder (archived, trashed or
     * moved back); scrollToTop asks the screen to show the top of the list.
     */
    void onListUpdated(ArrayList<Interaction> interactions, boolean moved, boolean scrollToTop);

    /** One interaction changed (an Interaction). */
    void onInteractionUpdated(Object interaction);
}
