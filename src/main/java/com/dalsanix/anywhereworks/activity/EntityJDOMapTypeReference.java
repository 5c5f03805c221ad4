/*
 * Captures the generic type HashMap<String, EntityJDO> so Jackson can deserialize JSON into a map
 * of EntityJDO values keyed by string.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityJDOMapTypeReference extends TypeReference<HashMap<String, EntityJDO>> {}
