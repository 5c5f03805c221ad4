/*
 * Jackson type token describing a HashMap from String keys to EntityJDO values.
 */
package app.helpers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeReferenceDup extends TypeReference<HashMap<String, EntityJDO>> {
}
