/*
 * Builds a cache-key signature that pairs the app version signature with the night-mode bits of
 * the current UI configuration. create reads both values from a Context. b feeds both values into
 * a digest in a fixed order, and equals and hashCode compare the same two values, so keys differ
 * whenever either value differs.
 */
package app.signature;

import C.e_2;

import X.k_2;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Represents an app version signature combined with the night-mode bits of the current UI
 * configuration.
 */
public final class ConfigSignature implements e_2 {
    /**
     * Keeps only the night-mode part of Configuration.uiMode, so a change in the UI mode type
     * alone leaves two keys equal.
     */
    private final int uiMode;
    private final e_2 signature;

    private ConfigSignature(int uiMode, e_2 signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @NonNull
    public static ConfigSignature create(@NonNull Context context) {
        // obtains from cache
        e_2 appVersionSignature = AppVersionSignature.obtain(context);

        // night-mode bits (4 and 5) of Configuration.uiMode
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        return new ConfigSignature(uiMode, appVersionSignature);
    }

    @Override
    public final void b(@NonNull MessageDigest messageDigest) {
        signature.b(messageDigest);
        // The wrapped signature is digested first, then uiMode as four big-endian bytes, which is
        // ByteBuffer's default order; changing this order changes every digest.
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public final boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof ConfigSignature) {
            ConfigSignature rhsKey = (ConfigSignature) o;
            isEqual = uiMode == rhsKey.uiMode
                    && signature.equals(rhsKey.signature);
        }
        return isEqual;
    }

    @Override
    public final int hashCode() {
        return k_2.f(uiMode, signature);
    }
}
