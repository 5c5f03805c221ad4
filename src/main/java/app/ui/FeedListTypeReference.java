/*
 * Jackson type token for reading JSON into an ArrayList of FeedJDO.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

import java.util.ArrayList;

final class FeedListTypeReference extends TypeReference<ArrayList<FeedJDO>> {
}
