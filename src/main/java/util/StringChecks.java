package util;

/**
 * Null-safe checks and clean-ups of text from the server or the system.
 */
public final class StringChecks {

    private StringChecks() {
    }

    /** True for null and for the empty string. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The text trimmed, with every run of whitespace inside it turned into one space; null stays
     * null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return text.trim().replaceAll("\\s+", " ");
    }
}
