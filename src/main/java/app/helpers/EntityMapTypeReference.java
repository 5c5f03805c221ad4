/*
 * Jackson type token that lets a JSON object be read back as a HashMap from String keys to
 * EntityJDO values, keeping the generic types at runtime.
 */
package app.helpers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeReference extends TypeReference<HashMap<String, EntityJDO>> {}
