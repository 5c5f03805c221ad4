/*
 * Renames one group. save checks the name, sends it with updateStream on the IO dispatcher inside
 * lifecycleScope and, on success, updates the group object and returns it to the caller. The
 * companion function `onConfirmClick$lambda$17` calls save.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.api.AwApiClient
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.ui.listeners.NavigationClickDispatcher
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Renames a group (extra `bundle_detail` {entity_jdo}). Returns RESULT_OK with the updated
 * `entity_jdo`.
 */
class EditCollabActivity : AppCompatActivity() {
    /**
     * Null only until onCreate reads it; the screen finishes when it is missing.
     */
    private var mCollab: EntityJDO? = null
    private lateinit var mNameET: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collab_edit)
        mCollab = intent.getBundleExtra("bundle_detail")?.getParcelable("entity_jdo")
        if (mCollab == null) {
            finish()
            return
        }
        findViewById<View>(R.id.edit_collab_back)!!.setOnClickListener(NavigationClickDispatcher(this, 8))
        findViewById<View>(R.id.edit_collab_confirm)!!.setOnClickListener(ViewClickDispatcher(this, 7))
        mNameET = findViewById<EditText>(R.id.edit_collab_name)!!
        // The input starts from the group's current name.
        mNameET.setText(mCollab?.name ?: "")
    }

    private fun save() {
        val collab = mCollab ?: return
        val name = mNameET.text.toString().trim()
        // A blank name is refused before any request is made.
        if (name.isEmpty()) {
            DialogHelper.showToast(this, "Enter a group name")
            return
        }
        val prefs = PreferenceHelper(this).getPreferences()
        val payload = JSONObject().put("name", name).toString()
        val dialog = DialogHelper.showMessageDialog(this, "Saving")
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                try {
                    val response = AwApiClient.updateStream(payload, prefs.getString("fullAuth_accessToken", ""),
                        prefs.getString("account_id", ""), collab.id)
                    // Only status 200 counts as saved; a null response, another status or an
                    // exception gives false.
                    response != null && response.responseStatusCode == 200
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    false
                }
            }
            dialog.dismiss()
            if (ok) {
                // The group is changed only after the server accepted the name, so a failed save
                // leaves it as it was.
                collab.name = name
                setResult(Activity.RESULT_OK, Intent().putExtra("entity_jdo", collab))
                finish()
            } else {
                // On failure the screen stays open with the typed name, so the user can try again.
                DialogHelper.showToast(this@EditCollabActivity, "Could not save the group")
            }
        }
    }

    companion object {
        /** Save. */
        @JvmStatic
        fun `onConfirmClick$lambda$17`(activity: EditCollabActivity) = activity.save()
    }
}
