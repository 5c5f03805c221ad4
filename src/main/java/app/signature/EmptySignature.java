package app.signature;

import C.e_2;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A no-op signature implementation with no equals/hashCode implementation that uses a singleton.
 */
public final class EmptySignature implements e_2 {
    /**
     * The private constructor makes this the only instance, so the inherited identity equals
     * treats every EmptySignature as equal.
     */
    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() {
        // Do nothing.
    }

    @NonNull
    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public final void b(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
