// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.exception;

import com.fullauth.api.model.mfa.MFASession;

/**
 * Raised in two situations:
 * <ul>
 *   <li>a token grant was answered with an MFA challenge ("error": "mfa_required"); the exception
 *       then carries the {@link MFASession} (with the server's mfa_code) to hand to
 *       {@link com.fullauth.api.service.MFAService};</li>
 *   <li>an MFA call (send, resend, verify) was refused by the server, or was made without a
 *       session; the exception then carries the session it was made with (may be null).</li>
 * </ul>
 */
public class MFAException extends Exception {
    private static final long serialVersionUID = 1L;

    private final transient MFASession mfaSession;
    private final int statusCode;
    private final String error;

    /**
     * @param message    human-readable text
     * @param mfaSession the MFA session involved; may be null
     * @param statusCode HTTP status of the answer, 0 when there was none
     * @param error      the server's short error code; may be null
     */
    public MFAException(String message, MFASession mfaSession, int statusCode, String error) {
        super(message);
        this.mfaSession = mfaSession;
        this.statusCode = statusCode;
        this.error = error;
    }

    public MFASession getMfaSession() {
        return mfaSession;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getError() {
        return error;
    }
}
