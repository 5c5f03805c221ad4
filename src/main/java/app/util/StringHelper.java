package app.util;

/**
 * Small string builders.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /** text repeated count times; "" for a count below 1. */
    public static String repeatString(String text, int count) {
        if (count < 1) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length() * count);
        for (int i = 0; i < count; i++) {
            builder.append(text);
        }
        return builder.toString();
    }
}
