package app.ui.listeners

import com.dalsanix.anywhereworks.activity.ContactListActivity

class ContactListRefreshTask(
    val activity: ContactListActivity
) : Runnable {
    /**
     * Reads activity.contacts when run, not when the task is created.
     */
    override fun run() {
        ContactListActivity.getMContactFragment(activity).addContacts(activity.contacts)
    }
}
