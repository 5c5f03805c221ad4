package auth;

import com.dalsanix.anywhereworks.http.HttpMethod;

import java.util.Map;

/**
 * Builds the pieces of a request: the Authorization header, URLs joined from parts, and the
 * method name for a numeric method code.
 */
public final class AuthHeaders {

    private AuthHeaders() {
    }

    /** Puts prefix + token under key, e.g. "Authorization" = "Bearer abc". */
    public static void putBearerHeader(String prefix, String token, Map headers, String key) {
        headers.put(key, prefix + token);
    }

    /** Appends the four parts to builder, in order, and returns it. */
    public static StringBuilder appendAll(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d);
    }

    /** A builder that starts with text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** The method name for its code: 1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH. */
    public static String httpMethod(int code) {
        HttpMethod[] methods = HttpMethod.values();
        if (code < 1 || code > methods.length) {
            throw new IllegalArgumentException("Unknown method code " + code);
        }
        return methods[code - 1].name();
    }
}
