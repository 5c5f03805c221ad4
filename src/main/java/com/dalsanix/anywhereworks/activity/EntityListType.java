/*
 * Jackson type token letting readValue produce an ArrayList of EntityJDO with its element type
 * kept.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class EntityListType extends TypeReference<ArrayList<EntityJDO>> {
}
