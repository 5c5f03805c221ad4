package app.helpers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import java.util.ArrayList;

/**
 * Jackson type of the recent conversations list read by NotificationTask.
 */
final class RecentListTypeReference extends TypeReference<ArrayList<RTMRecentJDO>> {
}
