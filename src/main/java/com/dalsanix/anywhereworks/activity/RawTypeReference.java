package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Jackson type token for an untyped value, read as maps, lists and plain values.
 */
final class RawTypeReference extends TypeReference<Object> {
    public RawTypeReference() {
    }
}
