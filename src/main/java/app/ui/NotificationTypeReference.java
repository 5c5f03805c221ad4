/*
 * Jackson type token for reading a JSON object into NotificationJDO.
 */
package app.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.NotificationJDO;

final class NotificationTypeReference extends TypeReference<NotificationJDO> {
}
