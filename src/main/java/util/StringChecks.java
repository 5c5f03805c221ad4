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

    /** The name with its first letter in upper case ("anywhereapp" gives "Anywhereapp"). */
    public static String resolveAppName(String name) {
        if (isEmpty(name)) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
