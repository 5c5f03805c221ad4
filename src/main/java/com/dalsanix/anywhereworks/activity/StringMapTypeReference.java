/*
 * Jackson type token for reading JSON into a String-to-String map.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

final class StringMapTypeReference extends TypeReference<Map<String, String>> {
}
