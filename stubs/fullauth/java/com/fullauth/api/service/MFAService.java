// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.service;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fullauth.api.enums.MFATypes;
import com.fullauth.api.exception.MFAException;
import com.fullauth.api.exception.TokenResponseException;
import com.fullauth.api.model.mfa.MFAResponse;
import com.fullauth.api.model.mfa.MFASession;
import com.fullauth.api.model.oauth.OauthAccessToken;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Client for the e-mail OTP exchange that completes a sign-in the server answered with an MFA
 * challenge (see the protocol comment at the top of {@link FullAuthOauthService}: paths
 * /v1/mfa/send, /v1/mfa/resend, /v1/mfa/verify). Set the {@link MFASession} taken from the
 * {@link MFAException} of the grant, then call {@link #sendOTP()}, {@link #resendOTP()} and
 * {@link #verifyOTP(String)}.
 *
 * <p>Constructor arguments, in order:
 * <ol>
 *   <li>{@code liveEnvironment}: stored only (see {@link #isLiveEnvironment()}); changes nothing;</li>
 *   <li>{@code authDomain}: host of the sign-in server, or a base URL with scheme;</li>
 *   <li>{@code plainHttp}: when true and the domain has no scheme, "http://" is used instead of
 *       "https://" (the app passes false);</li>
 *   <li>{@code throwOnError}: when true a non-2xx answer throws {@link MFAException}; when false it
 *       is returned as an {@link MFAResponse} with {@code isOk() == false} and the server's error
 *       code (the app passes true);</li>
 *   <li>{@code clientId}: sent as "client_id" in every MFA request when non-empty (the app passes
 *       "", so it is left out).</li>
 * </ol>
 *
 * <p>Setters return this service so they can be chained. Instances may be shared between threads
 * (the app keeps one in a static field); the session and type are read once per call.
 */
public class MFAService {
    static final String SEND_PATH = "/v1/mfa/send";
    static final String RESEND_PATH = "/v1/mfa/resend";
    static final String VERIFY_PATH = "/v1/mfa/verify";

    private final boolean liveEnvironment;
    private final String authDomain;
    private final boolean plainHttp;
    private final boolean throwOnError;
    private final String clientId;

    private volatile MFASession mfaSession;
    private volatile MFATypes mfaType = MFATypes.EMAIL;

    public MFAService(boolean liveEnvironment, String authDomain, boolean plainHttp, boolean throwOnError,
                      String clientId) {
        this.liveEnvironment = liveEnvironment;
        this.authDomain = authDomain;
        this.plainHttp = plainHttp;
        this.throwOnError = throwOnError;
        this.clientId = clientId;
    }

    public MFAService setMFASession(MFASession mfaSession) {
        this.mfaSession = mfaSession;
        return this;
    }

    /** null resets the type to {@link MFATypes#EMAIL}. */
    public MFAService setMFAType(MFATypes mfaType) {
        this.mfaType = mfaType != null ? mfaType : MFATypes.EMAIL;
        return this;
    }

    public MFASession getMFASession() {
        return mfaSession;
    }

    public MFATypes getMFAType() {
        return mfaType;
    }

    public boolean isLiveEnvironment() {
        return liveEnvironment;
    }

    public String getAuthDomain() {
        return authDomain;
    }

    /**
     * Asks the server to mail the first OTP for the current session.
     *
     * @throws MFAException when no session is set, or (with throwOnError) the server refuses
     */
    public MFAResponse sendOTP() throws MFAException {
        MFASession session = requireSession();
        return call(SEND_PATH, baseBody(session), session, false);
    }

    /**
     * Asks the server to mail a fresh OTP for the current session.
     *
     * @throws MFAException when no session is set, or (with throwOnError) the server refuses
     */
    public MFAResponse resendOTP() throws MFAException {
        MFASession session = requireSession();
        return call(RESEND_PATH, baseBody(session), session, false);
    }

    /**
     * Checks the OTP the user typed. On success the response carries the sign-in's tokens
     * ({@link MFAResponse#getOauthAccessToken()}).
     *
     * @throws MFAException when no session is set, or (with throwOnError) the server refuses the OTP
     */
    public MFAResponse verifyOTP(String otp) throws MFAException {
        MFASession session = requireSession();
        ObjectNode body = baseBody(session);
        body.put("otp", otp == null ? "" : otp.trim());
        return call(VERIFY_PATH, body, session, true);
    }

    private MFASession requireSession() throws MFAException {
        MFASession session = mfaSession;
        if (session == null || session.getMfaCode() == null || session.getMfaCode().isEmpty()) {
            throw new MFAException("No MFA session is set", session, 0, "no_mfa_session");
        }
        return session;
    }

    private ObjectNode baseBody(MFASession session) {
        ObjectNode body = JsonHttp.object();
        body.put("mfa_code", session.getMfaCode());
        body.put("mfa_type", mfaType.getValue());
        JsonHttp.putIfSet(body, "client_id", clientId);
        return body;
    }

    private MFAResponse call(String path, ObjectNode body, MFASession session, boolean expectTokens)
            throws MFAException {
        String url = JsonHttp.baseUrl(authDomain, plainHttp) + path;
        long sentAt = System.currentTimeMillis();
        JsonHttp.Reply reply;
        try {
            reply = JsonHttp.postJson(url, body);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not reach the auth server at " + url, e);
        }

        if (!reply.isSuccess()) {
            if (throwOnError) {
                String description = reply.errorDescription();
                throw new MFAException(description != null ? description : "MFA request refused: " + reply.error(),
                        session, reply.status, reply.error());
            }
            return new MFAResponse(false, reply.errorDescription(), reply.error(), null);
        }

        boolean ok = reply.flag("ok");
        String message = reply.text("message");
        OauthAccessToken token = null;
        if (ok && expectTokens) {
            try {
                token = JsonHttp.accessTokenFrom(reply, sentAt);
            } catch (TokenResponseException e) {
                // A verify that reports ok but hands out no token cannot complete the sign-in.
                if (throwOnError) {
                    throw new MFAException("OTP accepted but no access_token returned", session,
                            reply.status, "invalid_response");
                }
                return new MFAResponse(false, "OTP accepted but no access_token returned",
                        "invalid_response", null);
            }
        }
        return new MFAResponse(ok, message, ok ? null : reply.text("error"), token);
    }
}
