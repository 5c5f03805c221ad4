/*
 * Jackson type token for reading a JSON object into FeedJDO.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

final class FeedTypeReference extends TypeReference<FeedJDO> {
}
