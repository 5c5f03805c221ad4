package app.reminder.sheet

import app.helpers.CommonHelper
import app.helpers.FileShareHelper
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards a shared file: the file [fileId] is first shared with [recipients], then one
 * file-transfer chat message carrying [message] (the file's JSON) is sent to all of them. Nothing
 * is sent when sharing the file fails.
 */
class ShareMessageCoroutine(
    private val sheet: ShareChatMessageSheet,
    private val fileId: String,
    private val recipients: List<EntityJDO>,
    private val message: String,
    private val clockTime: Long?,
    private val receiverContactNumber: String?,
    private val mediaCaption: String?,
    private val notifyUi: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = sheet.getSheetContext()
        if (FileShareHelper(context).shareFiles(listOf(fileId), recipients)) {
            CommonHelper(context).createFileTransferMessages(context, recipients, message, clockTime,
                receiverContactNumber, mediaCaption, notifyUi)
        }
    }
}
