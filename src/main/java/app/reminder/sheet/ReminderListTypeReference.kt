/*
 * Carries the generic List<ReminderJDO> type so that Jackson decodes typed elements.
 */
package app.reminder.sheet

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.ReminderJDO

class ReminderListTypeReference : TypeReference<List<ReminderJDO>>()
