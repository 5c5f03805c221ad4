// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fullauth.api.exception.TokenResponseException;
import com.fullauth.api.model.oauth.OauthAccessToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.TreeSet;

/**
 * The JSON-over-HTTP plumbing shared by the services: URL building, one POST with a JSON body, and
 * reading of the JSON answer. Package-private; the protocol is described on
 * {@link FullAuthOauthService}.
 */
final class JsonHttp {
    static final ObjectMapper MAPPER = new ObjectMapper();

    static final int CONNECT_TIMEOUT_MS = 15_000;
    static final int READ_TIMEOUT_MS = 30_000;

    private JsonHttp() {
    }

    /**
     * "https://" + authDomain, or "http://" + authDomain when plainHttp is set; a domain that
     * already has a scheme ("http://localhost:8080") is used as it is. Trailing slashes are dropped.
     *
     * @throws IllegalStateException when the domain is null or blank
     */
    static String baseUrl(String authDomain, boolean plainHttp) {
        if (authDomain == null || authDomain.trim().isEmpty()) {
            throw new IllegalStateException("Auth domain is not set");
        }
        String base = authDomain.trim();
        if (!base.contains("://")) {
            base = (plainHttp ? "http://" : "https://") + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** New empty JSON object for a request body. */
    static ObjectNode object() {
        return MAPPER.createObjectNode();
    }

    /** Puts the field only when the value is non-null and non-empty. */
    static void putIfSet(ObjectNode node, String field, String value) {
        if (value != null && !value.isEmpty()) {
            node.put(field, value);
        }
    }

    /**
     * Scopes as one space-separated string (sorted, blanks and nulls dropped), or null when there
     * are none.
     */
    static String joinScopes(Collection<?> scopes) {
        if (scopes == null) {
            return null;
        }
        TreeSet<String> sorted = new TreeSet<>();
        for (Object scope : scopes) {
            if (scope != null && !scope.toString().trim().isEmpty()) {
                sorted.add(scope.toString().trim());
            }
        }
        return sorted.isEmpty() ? null : String.join(" ", sorted);
    }

    /**
     * POSTs the body as JSON and returns the answer, whatever its status.
     *
     * @throws IOException when the server cannot be reached or the exchange breaks off
     */
    static Reply postJson(String url, ObjectNode body) throws IOException {
        byte[] payload = MAPPER.writeValueAsBytes(body);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // No streaming mode: with it HttpURLConnection drops the body of a 401 answer, and the
            // error fields (including an MFA challenge) live in that body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }

            int status = connection.getResponseCode();
            InputStream in;
            if (status >= 200 && status < 300) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }
            String text = in == null ? "" : readAll(in);
            return new Reply(status, text, parse(text));
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The body as a JSON object, or null when it is empty or not a JSON object. */
    private static JsonNode parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonNode node = MAPPER.readTree(text);
            return node != null && node.isObject() ? node : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the token fields of a successful answer.
     *
     * @param sentAt epoch millis at which the request was sent; expires_in counts from there
     * @throws TokenResponseException when the answer has no access_token
     */
    static OauthAccessToken accessTokenFrom(Reply reply, long sentAt) throws TokenResponseException {
        String accessToken = reply.text("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            throw new TokenResponseException(reply.status, "invalid_response",
                    "The answer carries no access_token");
        }
        return new OauthAccessToken(accessToken, reply.text("refresh_token"), reply.text("token_type"),
                expiresAt(reply, sentAt));
    }

    /** sentAt + expires_in seconds, in epoch millis; 0 when expires_in is absent or not positive. */
    private static long expiresAt(Reply reply, long sentAt) {
        JsonNode node = reply.body == null ? null : reply.body.get("expires_in");
        long seconds = 0;
        if (node != null) {
            if (node.isNumber()) {
                seconds = node.asLong();
            } else if (node.isTextual()) {
                try {
                    seconds = Long.parseLong(node.asText().trim());
                } catch (NumberFormatException ignored) {
                    seconds = 0;
                }
            }
        }
        return seconds > 0 ? sentAt + seconds * 1000L : 0L;
    }

    /** One HTTP answer: status, raw text and the parsed JSON object (null if not JSON). */
    static final class Reply {
        final int status;
        final String raw;
        final JsonNode body;

        Reply(int status, String raw, JsonNode body) {
            this.status = status;
            this.raw = raw;
            this.body = body;
        }

        boolean isSuccess() {
            return status >= 200 && status < 300;
        }

        /** A string field of the body, or null when absent, null or not a scalar. */
        String text(String field) {
            if (body == null) {
                return null;
            }
            JsonNode node = body.get(field);
            if (node == null || node.isNull() || node.isContainerNode()) {
                return null;
            }
            return node.asText();
        }

        /** A boolean field of the body; false when absent or not a boolean. */
        boolean flag(String field) {
            if (body == null) {
                return false;
            }
            JsonNode node = body.get(field);
            return node != null && node.isBoolean() && node.booleanValue();
        }

        /** The "error" field, or "http_" + status when the body has none. */
        String error() {
            String error = text("error");
            return error == null || error.isEmpty() ? "http_" + status : error;
        }

        /** The "error_description" field, else "message", else the raw body (cut to 200 chars). */
        String errorDescription() {
            String description = text("error_description");
            if (description == null) {
                description = text("message");
            }
            if (description == null && body == null && raw != null && !raw.trim().isEmpty()) {
                String trimmed = raw.trim();
                description = trimmed.length() > 200 ? trimmed.substring(0, 200) : trimmed;
            }
            return description;
        }

        TokenResponseException toTokenException() {
            return new TokenResponseException(status, error(), errorDescription());
        }
    }
}
