/*
 * Gives Jackson the generic type ArrayList<EntityJDO>, so readValue builds EntityJDO elements
 * rather than maps.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class RecentContactsTypeToken extends TypeReference<ArrayList<EntityJDO>> {
}
