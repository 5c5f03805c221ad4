/*
 * Jackson type token that lets JSON map to HashMap<String, EntityJDO> keeping generics.
 */
package app.helpers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeReferenceCopy extends TypeReference<HashMap<String, EntityJDO>> {
}
