/*
 * Jackson type token with the same String-to-String map type as StringMapTypeReference.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

final class StringValueMapTypeReference extends TypeReference<Map<String, String>> {
}
