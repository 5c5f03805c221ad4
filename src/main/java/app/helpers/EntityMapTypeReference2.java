/*
 * Jackson type token for deserializing JSON into a String-keyed EntityJDO HashMap.
 */
package app.helpers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeReference2 extends TypeReference<HashMap<String, EntityJDO>> {
}
