package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Jackson type token declared without any type argument.
 */
final class RawTypeReference extends TypeReference {
    public RawTypeReference() {
    }
}
