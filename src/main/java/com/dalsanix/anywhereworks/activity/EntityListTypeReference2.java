/*
 * Captures the generic type ArrayList<EntityJDO> as a Jackson TypeReference, so a JSON array can
 * be read into a list of entities.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class EntityListTypeReference2 extends TypeReference<ArrayList<EntityJDO>> {
    EntityListTypeReference2() {
    }
}
