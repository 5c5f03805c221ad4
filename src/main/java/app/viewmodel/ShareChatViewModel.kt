/*
 * Forwards contact, single-user and stream lookups to one ShareChatRepository per view model. Each
 * method returns the repository's result directly on the caller's thread, so callers choose the
 * threading.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.repository.ShareChatRepository

class ShareChatViewModel(application: Application) : AndroidViewModel(application) {

    private val shareChatRepository: ShareChatRepository = ShareChatRepository(application)

    fun getContacts(): ArrayList<EntityJDO> {
        return shareChatRepository.fetchContacts()
    }

    fun getUserById(id: String?): EntityJDO {
        return shareChatRepository.getAWUserByID(id)
    }

    fun getStreams(id: String?): ArrayList<EntityJDO> {
        return shareChatRepository.getAllStreams(id)
    }
}
