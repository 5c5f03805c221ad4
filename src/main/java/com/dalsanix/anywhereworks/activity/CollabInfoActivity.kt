/*
 * Shows one group entity taken from the intent extras, lists its members loaded from the local
 * ContactTable, and lets the user edit or leave it. onCreate must find the entity or the screen
 * closes at once; it then wires the buttons and fills members, whose indices match the list rows.
 * An edit round trip through EditCollabActivity replaces mCollab and sets a result carrying the
 * new entity. Leaving sends the member ids minus the user's own id to the server off the main
 * thread, then finishes with RESULT_OK on HTTP 200 or shows a toast otherwise.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.api.AwApiClient
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.ui.listeners.CollabInfoCancelListener
import app.ui.listeners.SwitchCollabClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.database.ContactTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * A group's (collab's) details: its name and members (extra `bundle_detail` {entity_jdo}). A member
 * opens their profile; Edit opens EditCollabActivity; the user can leave the group. Returns
 * RESULT_OK with `entity_jdo` when the group changed.
 */
class CollabInfoActivity : AppCompatActivity() {
    /**
     * Replaced by the edited entity in onActivityResult, so later edits and leave work on the
     * newest version.
     */
    private var mCollab: EntityJDO? = null
    /** The group's members as stored locally, in list order. */
    val members = ArrayList<EntityJDO>()
    /**
     * Assigned only after the null check in onCreate; onActivityResult can only follow an edit
     * launched from this screen, so it is set by then.
     */
    private lateinit var mNameTV: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collab_info_view)
        // A missing bundle or missing entity both give null, which ends the activity before any
        // view is wired.
        mCollab = intent.getBundleExtra("bundle_detail")?.getParcelable("entity_jdo")
        val collab = mCollab
        if (collab == null) {
            finish()
            return
        }
        findViewById<View>(R.id.collab_info_back)!!.setOnClickListener { onBackPressed() }
        mNameTV = findViewById<TextView>(R.id.collab_info_name)!!
        mNameTV.text = collab.name ?: ""
        findViewById<View>(R.id.collab_info_edit)!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelable("entity_jdo", mCollab)
            // Passes the current mCollab, so a second edit starts from the first edit's result.
            startActivityForResult(Intent(this, EditCollabActivity::class.java).putExtra("bundle_detail", bundle), REQUEST_CODE)
        }
        findViewById<View>(R.id.collab_info_leave)!!.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage("Leave this group?")
                .setPositiveButton("Leave", SwitchCollabClickListener(this, 0))
                .setNegativeButton("Cancel", null)
                .setOnCancelListener(CollabInfoCancelListener())
                .show()
        }

        // A null linkedContacts becomes an empty list, giving zero members and an empty list view.
        @Suppress("UNCHECKED_CAST")
        val found = ContactTable(this).getContactsByIds(collab.linkedContacts ?: ArrayList(), false) as List<EntityJDO>
        members.addAll(found)
        findViewById<TextView>(R.id.collab_info_count)!!.text = "${members.size} members"
        val list = findViewById<ListView>(R.id.collab_info_members)!!
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            members.map { listOfNotNull(it.firstName, it.lastName).joinToString(" ") })
        val memberClick = CollabMemberClickListener(this)
        // The row position indexes members directly, since rows were built from members in order.
        list.setOnItemClickListener { _, view, position, _ -> memberClick.onItemClick(position, view) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled edits leave the state and result unchanged.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        // An OK result without the extra also returns early.
        val updated: EntityJDO = data?.getParcelableExtra("entity_jdo") ?: return
        mCollab = updated
        mNameTV.text = updated.name ?: ""
        // The result is only set here; it reaches the caller when the user leaves this screen.
        setResult(Activity.RESULT_OK, Intent().putExtra("entity_jdo", updated))
    }

    /** Removes the signed-in user from the group's members on the server. */
    private fun leave() {
        val collab = mCollab ?: return
        val prefs = PreferenceHelper(this).getPreferences()
        val ownId = prefs.getString("id", "") ?: ""
        // Every copy of the user's id is removed: [a, me, b] with ownId me gives [a, b].
        val remaining = JSONArray((collab.linkedContacts ?: ArrayList()).filter { it != ownId })
        val payload = JSONObject().put("linkedContacts", remaining).toString()
        val dialog = DialogHelper.showMessageDialog(this, "Leaving group")
        lifecycleScope.launch {
            // The request runs on the IO dispatcher; the code after withContext resumes in
            // lifecycleScope, where views and finish are touched.
            val ok = withContext(Dispatchers.IO) {
                try {
                    val response = AwApiClient.updateStream(payload, prefs.getString("fullAuth_accessToken", ""),
                        prefs.getString("account_id", ""), collab.id)
                    // Success requires a non-null response with status 200; any other status
                    // counts as failure.
                    response != null && response.responseStatusCode == 200
                } catch (e: Exception) {
                    // Exceptions are logged and mapped to false, so the dialog is still dismissed
                    // below.
                    SentryLogger.captureException(e)
                    false
                }
            }
            dialog.dismiss()
            if (ok) {
                // Unlike the edit path, this result carries no entity_jdo extra.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                DialogHelper.showToast(this@CollabInfoActivity, "Could not leave the group")
            }
        }
    }

    companion object {
        /** Request code of the group edit screen. */
        const val REQUEST_CODE = 1010

        /** The leave confirmation. */
        @JvmStatic
        fun onDialogConfirmed(activity: CollabInfoActivity) = activity.leave()
    }
}
