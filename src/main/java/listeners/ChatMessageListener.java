package listeners;

/**
 * Taps inside formatted message text (ChatTypingHelper.formatContent): a mention of a user, or a
 * link of some type. Each screen handles the taps it cares about; the others do nothing.
 */
public interface ChatMessageListener {

    /** A tapped @mention: the user's id and shown name. */
    default void onMention(String userId, String userName) {
    }

    /** A tapped link: its type ("mention", ...) and the id it carries. */
    default void onLinkClick(String type, String id) {
    }
}
