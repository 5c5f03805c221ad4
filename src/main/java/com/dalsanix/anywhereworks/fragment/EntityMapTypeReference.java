/*
 * Jackson type token for reading JSON into a HashMap of String keys to EntityJDO values.
 */
package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeReference extends TypeReference<HashMap<String, EntityJDO>> {
}
