/*
 * Gives Jackson the generic target type needed to read a single EntityJDO from JSON text.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

final class EntityTypeReference extends TypeReference<EntityJDO> {
}
