package com.dalsanix.anywhereworks.fragment

import chat.SupportChatManager
import com.dalsanix.anywhereworks.`object`.EntityJDO
import contact.ContactSummary

class ChatSupportContactUpdate(private val moreFragment: MoreFragment,
                               val entityJDO: EntityJDO
): Runnable {
    override fun run() {
        // The fifth field is always empty, and a null photo ID is sent as an empty string.
        SupportChatManager.getInstance(moreFragment.mContext).saveContact(
            ContactSummary(entityJDO.id,entityJDO.firstName,entityJDO.lastName,entityJDO.emailID, "",entityJDO.photoID ?: "")
        )
    }
}
