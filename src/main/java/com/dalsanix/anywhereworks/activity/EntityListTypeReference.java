/*
 * Jackson type token for ArrayList<EntityJDO>, so deserialization keeps the element type despite
 * erasure.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class EntityListTypeReference extends TypeReference<ArrayList<EntityJDO>> {
}
