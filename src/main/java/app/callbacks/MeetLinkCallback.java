package app.callbacks;

import com.dalsanix.anywhereworks.object.EntityJDO;

import app.ui.CallFragment;

/**
 * Opens the chat with a contact from the calls tab once a fresh meeting link is at hand.
 */
public class MeetLinkCallback {

    private final CallFragment fragment;
    private final EntityJDO entity;

    public MeetLinkCallback(CallFragment fragment, EntityJDO entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    /** The new link is ready: open the chat with it. */
    public void onLinkReady(String meetLink) {
        CallFragment.openChatWithLink(fragment, entity, meetLink);
    }
}
