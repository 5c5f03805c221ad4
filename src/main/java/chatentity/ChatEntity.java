package chatentity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the support-chat conversation, stored by ChatDatabase and listed by
 * ChatMessageAdapter: a chat message, a campaign or broadcast message, or a system event such as
 * an agent joining or the conversation closing. Room reads and writes the public fields; the
 * screens use the accessors.
 */
@Entity
public class ChatEntity {

    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * When the row was sent, in epoch milliseconds.
     */
    public long timestamp;

    /**
     * CHAT, CAMPAIGN_ANNOUNCEMENT, BROADCAST_MESSAGE, CONVERSATION_CLOSED,
     * OVERFLOW_CHAT_CLOSED_ON_AVAILABLE, AGENT_ASSIGNED, STAFF_JOINED_CONVERSATION or
     * UNANSWERED_AUTO_REPLY.
     */
    public String type;

    /**
     * The sender's name.
     */
    public String name;

    public String profileUrl;

    /**
     * The message text (HTML for chats, campaigns and broadcasts), or the agent's name for
     * AGENT_ASSIGNED and STAFF_JOINED_CONVERSATION.
     */
    public String text;

    /**
     * The visitor who sent the row; equal to the stored visitor_id for the user's own messages.
     */
    public String visitorId;

    /**
     * The delivery state, CHAT_READ once the agent has read it.
     */
    public String status;

    public ChatEntity() {
    }

    public long timestamp() {
        return timestamp;
    }

    public String type() {
        return type;
    }

    public String name() {
        return name;
    }

    public String profileUrl() {
        return profileUrl;
    }

    public String text() {
        return text;
    }

    public String visitorId() {
        return visitorId;
    }

    public String status() {
        return status;
    }
}
