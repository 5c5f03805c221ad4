/*
 * Jackson type token for reading a JSON array into an ArrayList of NotificationJDO.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.NotificationJDO;

import java.util.ArrayList;

final class NotificationListTypeReference extends TypeReference<ArrayList<NotificationJDO>> {
}
