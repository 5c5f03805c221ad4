/*
 * Wraps an object as a key: equality and hash come from the wrapped object's own equals and
 * hashCode, and the digest comes from its toString bytes.
 */
package app.signature;

import C.e_2;

import X.j_2;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A basic {@link e_2} implementation with built in hashCode and equals methods.
 */
public final class ObjectKey implements e_2 {
    
    private final Object object;

    public ObjectKey(@NonNull Object object) {
        j_2.b(object);
        this.object = object;
    }

    @Override
    public final void b(@NonNull MessageDigest messageDigest) {
        // Only toString reaches the digest, so two unequal objects with the same toString produce
        // the same bytes here.
        messageDigest.update(object.toString().getBytes(e_2.a));
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof ObjectKey) && object.equals((( ObjectKey) o).object);
    }

    @Override
    public final int hashCode() {
        return object.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
