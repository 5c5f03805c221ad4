/*
 * Captures the generic type ArrayList<NotificationJDO>? so that Jackson can deserialize a list of
 * notifications.
 */
package app.ui

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.NotificationJDO

internal class NotificationListTypeReference2 : TypeReference<ArrayList<NotificationJDO>?>()
