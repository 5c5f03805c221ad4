package app.reminder.sheet

import app.helpers.PreferenceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the people and streams the signed-in user can share with or mention into the sheet's
 * entity list, then shows them in its recycler on the main thread.
 */
class InitMentionsCoroutine(private val sheet: ShareChatMessageSheet) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val userId = PreferenceHelper(sheet.getSheetContext()).getPreferences().getString("id", "")
        val entities = sheet.viewModel.getContacts()
        entities.addAll(sheet.viewModel.getStreams(userId))
        withContext(Dispatchers.Main) {
            sheet.allEntities.clear()
            sheet.allEntities.addAll(entities)
            sheet.setupRecyclerAdapter()
        }
    }
}
