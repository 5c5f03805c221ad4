/*
 * Supplies Jackson a type token so lists of EntityJDO keep their generic type.
 */
package app.presenter

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.EntityJDO
import java.util.ArrayList

class EntityListTypeReference internal constructor() : TypeReference<ArrayList<EntityJDO?>?>()
