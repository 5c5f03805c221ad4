/*
 * Takes a name, POSTs a two-member stream on the IO dispatcher and, on success, stores the
 * returned stream in StreamDatabase and opens its chat. The work runs in lifecycleScope, so it is
 * cancelled with the screen. The loading dialog is dismissed on the main thread once the request
 * ends, whatever the outcome. A failure keeps the screen open so the user can try again.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.api.AwApiClient
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.StreamJDO
import com.dalsanix.anywhereworks.database.StreamDatabase
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Creates a group (collab) of the signed-in user and one contact (extra `bundle_detail`
 * {entity_jdo}), started from ContactInfoActivity's collab sheet. The new stream is stored locally
 * and its chat opens in place of this screen.
 */
class CreateCollabActivity : AppCompatActivity() {
    /**
     * The other member; onCreate closes the screen when it is missing.
     */
    private var mContact: EntityJDO? = null
    private lateinit var mNameET: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_collab)
        mContact = intent.getBundleExtra("bundle_detail")?.getParcelable("entity_jdo")
        val contact = mContact
        if (contact == null) {
            finish()
            return
        }
        findViewById<View>(R.id.create_collab_back)!!.setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.create_collab_confirm)!!.setOnClickListener { create() }
        mNameET = findViewById<EditText>(R.id.create_collab_name)!!
        // The label prefers the contact's name and falls back to the first name.
        findViewById<TextView>(R.id.create_collab_member)!!.text = "With " + (contact.name ?: contact.firstName ?: "")
    }

    /** POSTs the new stream (name, members: the user and the contact) to the account's streams. */
    private fun create() {
        val contact = mContact ?: return
        val name = mNameET.text.toString().trim()
        // An empty or whitespace-only name is refused before any request is made.
        if (name.isEmpty()) {
            DialogHelper.showToast(this, "Enter a collab name")
            return
        }
        val prefs = PreferenceHelper(this).getPreferences()
        // The members are the signed-in user's id from the preferences and the contact's id, for
        // example ["u1","c7"].
        val payload = JSONObject().put("name", name)
            .put("members", JSONArray().put(prefs.getString("id", "")).put(contact.id)).toString()
        val dialog = DialogHelper.showMessageDialog(this, "Creating collab")
        lifecycleScope.launch {
            // first: whether the server created it; second: the new stream as an entity, null when
            // the reply carried no data.stream.
            val result: Pair<Boolean, EntityJDO?> = withContext(Dispatchers.IO) {
                try {
                    val response = AwApiClient.postCustomerResource(prefs.getString("fullAuth_accessToken", ""),
                        prefs.getString("account_id", ""), payload)
                    // Both 200 and 201 count as created; any other status or a null response is a
                    // failure.
                    if (response == null || (response.responseStatusCode != 200 && response.responseStatusCode != 201)) {
                        Pair(false, null)
                    } else {
                        val stream = JSONObject(response.responseData).optJSONObject("data")?.optJSONObject("stream")
                        // The group was created, but a reply without data.stream stores nothing
                        // and opens no chat.
                        if (stream == null) {
                            Pair(true, null)
                        } else {
                            // Jackson maps the stream JSON onto StreamJDO; a mapping error is
                            // caught below and reported as a failure.
                            val streamJDO = ObjectMapper().readValue(stream.toString(), StreamJDO::class.java)
                            StreamDatabase(this@CreateCollabActivity).insertStreams(arrayListOf(streamJDO))
                            Pair(true, CommonHelper.streamToEntity(streamJDO))
                        }
                    }
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    Pair(false, null)
                }
            }
            dialog.dismiss()
            if (!result.first) {
                DialogHelper.showToast(this@CreateCollabActivity, "Could not create the collab")
                return@launch
            }
            // The chat opens only when the reply carried a stream; on any success this screen
            // finishes.
            result.second?.let { startActivity(Intent(this@CreateCollabActivity, ChatActivity::class.java).putExtra("entity", it)) }
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the closing animation after the default back handling.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit)
    }
}
