package util;

import android.util.Log;

/**
 * Log lines of the HTTP and call code, and the inbox folders' label ids.
 */
public final class ResultUnwrapper {
    private static final String INBOX_LABEL_ID = "9bde98a3-b6ab-419b-bae7-06ee85028ead";
    private static final String ARCHIVE_LABEL_ID = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    private static final String TRASH_LABEL_ID = "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec";

    private ResultUnwrapper() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    /**
     * The label id of a folder from its display name ("Inbox", "Archive" or "Trash", any case);
     * the empty string for any other name.
     */
    public static String toLabelId(String displayName) {
        if ("Inbox".equalsIgnoreCase(displayName)) {
            return INBOX_LABEL_ID;
        } else if ("Archive".equalsIgnoreCase(displayName)) {
            return ARCHIVE_LABEL_ID;
        } else if ("Trash".equalsIgnoreCase(displayName)) {
            return TRASH_LABEL_ID;
        }
        return "";
    }

    /**
     * A label id that may be null, as a non-null string (null gives "").
     */
    public static String unwrap(String labelId) {
        return labelId == null ? "" : labelId;
    }
}
