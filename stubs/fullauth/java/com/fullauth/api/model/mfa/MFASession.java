// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.model.mfa;

/**
 * An MFA challenge issued by the auth server when a sign-in needs a second factor. The mfa_code is
 * the server's opaque handle for the pending sign-in; the server keeps with it whatever the original
 * grant asked for (user, client, scopes, access type), so the MFA calls only send this code.
 */
public class MFASession {
    private final String mfaCode;

    public MFASession(String mfaCode) {
        this.mfaCode = mfaCode;
    }

    public String getMfaCode() {
        return mfaCode;
    }

    @Override
    public String toString() {
        return "MFASession{mfaCode=" + (mfaCode == null ? "null" : "<set>") + "}";
    }
}
