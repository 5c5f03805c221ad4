// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.exception;

/**
 * The auth server refused a token request (grant, refresh or revoke), or answered it with something
 * that is not a usable token. Carries the HTTP status and the "error" / "error_description" fields
 * of the server's error body. A failure to reach the server at all is not reported with this
 * exception but with {@link java.io.UncheckedIOException}, so that callers can tell "the server
 * said no" from "the server could not be asked". It is an IOException, so callers that handle
 * only IOException around a token call (AwApiClient.unregisterDevice) also handle a refusal.
 */
public class TokenResponseException extends java.io.IOException {
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String error;
    private final String errorDescription;

    /**
     * @param statusCode       HTTP status of the answer (0 when there was no HTTP answer to report)
     * @param error            the server's short error code, e.g. "invalid_grant"; may be null
     * @param errorDescription the server's human-readable text; may be null
     */
    public TokenResponseException(int statusCode, String error, String errorDescription) {
        super(buildMessage(statusCode, error, errorDescription));
        this.statusCode = statusCode;
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    private static String buildMessage(int statusCode, String error, String errorDescription) {
        StringBuilder sb = new StringBuilder("Token request failed");
        if (statusCode > 0) {
            sb.append(" (HTTP ").append(statusCode).append(')');
        }
        if (error != null && !error.isEmpty()) {
            sb.append(": ").append(error);
        }
        if (errorDescription != null && !errorDescription.isEmpty()) {
            sb.append(" - ").append(errorDescription);
        }
        return sb.toString();
    }
}
