/*
 * Gives Jackson the EntityJDO target type for reading a single entity from JSON.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

final class EntityTypeRef extends TypeReference<EntityJDO> {
    EntityTypeRef() {
    }
}
