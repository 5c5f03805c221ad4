package app.util;

/**
 * Joins the parts of a URL (or any text) in order onto the given builder.
 */
public final class UrlBuilder {
    public static String build(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
