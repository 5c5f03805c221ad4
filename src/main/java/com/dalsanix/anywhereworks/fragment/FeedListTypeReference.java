/*
 * Jackson type token for reading JSON into an ArrayList of FeedJDO objects.
 */
package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

import java.util.ArrayList;

final class FeedListTypeReference extends TypeReference<ArrayList<FeedJDO>> {
}
