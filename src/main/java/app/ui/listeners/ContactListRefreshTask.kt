/*
 * Runnable that reads the activity's contacts and hands them to its contact fragment.
 */
package app.ui.listeners

import com.dalsanix.anywhereworks.activity.ContactListActivity

class ContactListRefreshTask(
    val activity: ContactListActivity
) : Runnable {
    override fun run() {
        activity.mContactFragment.addContacts(activity.getContacts())
    }
}
