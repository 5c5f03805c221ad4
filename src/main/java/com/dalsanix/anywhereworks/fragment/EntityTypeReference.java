/*
 * Jackson type token for reading JSON into a single EntityJDO.
 */
package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

final class EntityTypeReference extends TypeReference<EntityJDO> {
}
