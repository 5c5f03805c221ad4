/*
 * Wraps one support-chat contact update as a Runnable: run() builds a ContactSummary from the
 * entity, with an empty string for the fifth field and for a missing photo ID.
 */
package com.dalsanix.anywhereworks.fragment

import support.AppInstanceHolder
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.model.ContactSummary

class ChatSupportContactUpdate(private val moreFragment: MoreFragment,
                               val entityJDO: EntityJDO
): Runnable {
    override fun run() {
        // requireContext throws if the fragment is no longer attached when this runs.
        AppInstanceHolder.SupportChatManager.getInstance(moreFragment.requireContext()).setUserDetails(
            ContactSummary(entityJDO.id,entityJDO.firstName,entityJDO.lastName,entityJDO.emailID, "",entityJDO.photoID ?: "")
        )
    }
}
