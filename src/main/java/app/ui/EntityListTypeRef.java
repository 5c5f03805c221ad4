/*
 * Captures the generic type ArrayList<EntityJDO> so Jackson can read a JSON array into that list.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class EntityListTypeRef extends TypeReference<ArrayList<EntityJDO>> {
    EntityListTypeRef() {
    }
}
