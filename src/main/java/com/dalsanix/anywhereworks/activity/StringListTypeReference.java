/*
 * Jackson type token for deserializing JSON into a List<String>.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

final class StringListTypeReference extends TypeReference<List<String>> {}
