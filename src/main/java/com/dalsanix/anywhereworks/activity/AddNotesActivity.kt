/*
 * onCreate wires the screen; from then on every text change recomputes mention suggestions from
 * the active staff loaded once, and picked files collect in attachedFiles. save either posts the
 * note at once or starts the upload service and waits for its local broadcast, which then calls
 * sendNote with the uploaded file list. sendNote posts on an IO coroutine and goes back to the
 * main thread to finish or report failure. The companion's static functions are how the listener
 * classes reach this private state. onDestroy releases the receiver, dialog and job that are still
 * pending.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SelectedFilesAdapter
import app.config2.Endpoints
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.ui.listeners.ActivityActionClickListener
import app.ui.listeners.AddNotesItemClickListener
import app.ui.listeners.BackNavigationClickListener
import app.ui.listeners.SwitchCallbackListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.service.FileUploaderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import util.ResultUnwrapper

/**
 * Adds a note to an interaction (extra `interacton_intent`), with @mentions of teammates and,
 * outside HIPAA accounts (extra `is_hippa`), attached files uploaded first through
 * [FileUploaderService]. Returns RESULT_OK once the note is stored.
 */
class AddNotesActivity : AppCompatActivity() {
    /**
     * Null after onCreate ends the screen at once, so the rest of the code can expect it set.
     */
    private var mInteraction: Interaction? = null
    private lateinit var mNoteET: EditText
    private lateinit var mMentionLV: ListView
    /**
     * All active staff, read once in onCreate; staff who become active later appear only after the
     * screen is recreated.
     */
    private var mMentionCandidates: List<EntityJDO> = ArrayList()
    /**
     * The filtered suggestions in the order shown, so a tapped ListView position indexes straight
     * into this list.
     */
    private var mShownMentions: List<EntityJDO> = ArrayList()
    /** Content URIs of the files picked for this note. */
    val attachedFiles = ArrayList<String>()
    lateinit var mAttachedFilePreviewRV: RecyclerView
    /**
     * Kept only so onDestroy can dismiss, unregister or cancel whatever is still running.
     */
    private var mUploadDialog: Dialog? = null
    private var mUploadReceiver: BroadcastReceiver? = null
    private var mSaveJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes_add)
        // The extra key is read with the spelling that callers use.
        mInteraction = intent.getParcelableExtra("interacton_intent")
        if (mInteraction == null) {
            finish()
            return
        }
        findViewById<View>(R.id.add_notes_back)!!.setOnClickListener(BackNavigationClickListener(this, 2))
        findViewById<View>(R.id.add_notes_save)!!.setOnClickListener(ViewClickDispatcher(this, 1))
        val attach = findViewById<View>(R.id.add_notes_attach)!!
        if (intent.getBooleanExtra("is_hippa", false)) {
            attach.visibility = View.GONE
        } else {
            attach.setOnClickListener(ActivityActionClickListener(this, 2))
        }
        mAttachedFilePreviewRV = findViewById<RecyclerView>(R.id.add_notes_attachments)!!
        mAttachedFilePreviewRV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mAttachedFilePreviewRV.adapter = SelectedFilesAdapter(this, attachedFiles, SwitchCallbackListener(this, 1))

        // Unchecked cast: a list holding anything other than EntityJDO fails later, in nameOf or
        // the filter.
        @Suppress("UNCHECKED_CAST")
        mMentionCandidates = ContactTable(this).getActiveStaff() as List<EntityJDO>
        mMentionLV = findViewById<ListView>(R.id.add_notes_mentions)!!
        mMentionLV.onItemClickListener = AddNotesItemClickListener(this)
        mNoteET = findViewById<EditText>(R.id.add_notes_input)!!
        mNoteET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showMentions()
        })
    }

    /** The word being typed at the cursor, when it starts with "@". */
    private fun mentionQuery(): String? {
        val text = mNoteET.text.toString()
        // selectionEnd is -1 with no cursor; coercing it to 0 yields an empty word instead of an
        // exception.
        val end = mNoteET.selectionEnd.coerceIn(0, text.length)
        // Example: text "hi @ann" with the cursor at 7 finds the space at 2, so start is 3, the
        // word is "@ann" and the query is "ann". With no space or newline before the cursor, start
        // becomes 0.
        val start = text.lastIndexOfAny(charArrayOf(' ', '\n'), end - 1) + 1
        val word = text.substring(start, end)
        return if (word.startsWith("@")) word.substring(1) else null
    }

    private fun nameOf(entity: EntityJDO): String =
        listOfNotNull(entity.firstName, entity.lastName).joinToString(" ").trim()

    private fun showMentions() {
        val query = mentionQuery()
        if (query == null) {
            mMentionLV.visibility = View.GONE
            return
        }
        // Case-insensitive substring match on the full name; a bare "@" gives an empty query,
        // which matches every candidate.
        mShownMentions = mMentionCandidates.filter { nameOf(it).contains(query, true) }
        // A new adapter on each keystroke keeps its rows in step with mShownMentions.
        mMentionLV.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mShownMentions.map { nameOf(it) })
        mMentionLV.visibility = if (mShownMentions.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other requests, a cancelled picker and an empty result.
        if (requestCode != PICK_FILES_REQUEST || resultCode != Activity.RESULT_OK || data == null) return
        val clip = data.clipData
        // A multiple selection arrives as clip data and a single pick as data; the same file
        // picked twice is added twice.
        if (clip != null) {
            for (i in 0 until clip.itemCount) attachedFiles.add(clip.getItemAt(i).uri.toString())
        } else if (data.data != null) {
            attachedFiles.add(data.data.toString())
        }
        mAttachedFilePreviewRV.adapter?.notifyDataSetChanged()
        mAttachedFilePreviewRV.visibility = if (attachedFiles.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Uploads the attachments, then sends the note with what the upload returned. */
    private fun save() {
        val note = mNoteET.text.toString().trim()
        // A note with attachments only, and no text, is still sent.
        if (note.isEmpty() && attachedFiles.isEmpty()) {
            DialogHelper.showToast(this, "Write a note first")
            return
        }
        CommonHelper.hideKeyboard(this)
        if (attachedFiles.isEmpty()) {
            sendNote(note, null)
            return
        }
        val dialog = Dialog(this)
        val preview = TextView(this)
        preview.setPadding(48, 48, 48, 48)
        preview.text = "Uploading ${attachedFiles.size} file(s)..."
        dialog.setContentView(preview)
        // Not cancelable, so the user stays on the screen until the service broadcasts completion
        // or cancellation.
        dialog.setCancelable(false)
        dialog.show()
        mUploadDialog = dialog
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregisters before anything else so only the first broadcast is handled, and
                // clears the field so onDestroy does not unregister it again.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                mUploadReceiver = null
                AttachedPreviewDialogListener(preview, dialog, this@AddNotesActivity).onDismiss()
                if ("action_aw_file_upload_completed" == intent.action) {
                    val uploaded = intent.getStringExtra("cwa_uploaded_file_list")
                    // A missing file-list extra sends the note without attachments.
                    sendNote(note, if (uploaded != null) JSONArray(uploaded) else null)
                } else {
                    DialogHelper.showToast(context, "Upload cancelled")
                }
            }
        }
        mUploadReceiver = receiver
        val filter = IntentFilter("action_aw_file_upload_completed")
        filter.addAction("action_upload_cancelled")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        // The service gets a copy of the list, so removing a preview during the upload does not
        // change what is uploaded.
        startService(
            Intent(this, FileUploaderService::class.java)
                .putStringArrayListExtra("file_uris", ArrayList(attachedFiles))
                .putExtra("sender_name", PreferenceHelper(this).getPreferences().getString("first_name", ""))
        )
    }

    /** Stores the note on the interaction's history. */
    private fun sendNote(note: String, attachments: JSONArray?) {
        // Returns without any feedback when the interaction is missing.
        val interaction = mInteraction ?: return
        val prefs = PreferenceHelper(this).getPreferences()
        val payload = JSONObject()
            .put("brandId", prefs.getString("brand_id", ""))
            .put("interactionId", interaction.interactionId)
            .put("isMessageRead", true)
            .put("userEmail", prefs.getString("user_login", ""))
            .put("decodedNotesString", note)
            .put("label", JSONArray(setOf(ResultUnwrapper.unwrap(interaction.labelId))))
            .put("accountNumber", interaction.accountNumber)
        if (attachments != null) payload.put("attachments", attachments)
        val progress = DialogHelper.showMessageDialog(this, "Saving note...")
        // Read on the main thread before the coroutine starts, along with the payload fields.
        val token = prefs.getString("fullAuth_accessToken", "")
        // This scope is not tied to the activity; mSaveJob is kept so onDestroy can cancel the
        // request.
        mSaveJob = CoroutineScope(Dispatchers.IO).launch {
            val ok = try {
                var helper = HttpHelper()
                helper.setURL(Endpoints.persistClientNoteUrl)
                helper.setRequestMethod(HttpMethod.POST)
                helper.setPayload(payload.toString())
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer $token"
                headers["Content-Type"] = "application/json"
                helper.setHeaders(headers)
                helper = HttpConnectionUtil.sendRequest(helper)
                // Only status 200 counts as saved; any other status, a null result or an exception
                // shows the failure toast.
                helper != null && helper.responseStatusCode == 200
            } catch (e: Exception) {
                SentryLogger.captureException(e)
                false
            }
            // The dialog, setResult and finish touch the UI, so they run back on the main thread.
            withContext(Dispatchers.Main) {
                progress.dismiss()
                if (ok) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    DialogHelper.showToast(this@AddNotesActivity, "Could not save the note")
                }
            }
        }
    }

    override fun onDestroy() {
        // A receiver still registered here means the upload outlived the screen; it is dropped so
        // the broadcast cannot reach a destroyed activity.
        mUploadReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        mUploadDialog?.dismiss()
        mSaveJob?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val PICK_FILES_REQUEST = 1009

        @JvmStatic
        fun `onSaveClick$lambda$1`(activity: AddNotesActivity) {
            activity.save()
        }

        /** The attach button: picks files to go with the note. */
        @JvmStatic
        fun onActionClick(activity: AddNotesActivity) {
            // Any MIME type, openable documents only, several at once; the result returns to
            // onActivityResult under PICK_FILES_REQUEST.
            val picker = Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            activity.startActivityForResult(Intent.createChooser(picker, "Attach files"), PICK_FILES_REQUEST)
        }

        /** An attachment's remove button. */
        @JvmStatic
        fun onItemAction(activity: AddNotesActivity, position: Int) {
            // A stale position, such as a second tap after the list has shrunk, is ignored.
            if (position < 0 || position >= activity.attachedFiles.size) return
            activity.attachedFiles.removeAt(position)
            activity.mAttachedFilePreviewRV.adapter?.notifyDataSetChanged()
            if (activity.attachedFiles.isEmpty()) activity.mAttachedFilePreviewRV.visibility = View.GONE
        }

        /** A mention suggestion: replaces the typed "@word" with the mention token. */
        @JvmStatic
        fun onNoteItemClick(activity: AddNotesActivity, position: Int) {
            // A position past the shown suggestions, which can happen after the list was
            // refiltered, is ignored.
            if (position >= activity.mShownMentions.size) return
            val entity = activity.mShownMentions[position]
            val editable = activity.mNoteET.text
            val end = activity.mNoteET.selectionEnd.coerceIn(0, editable.length)
            // Searches backwards from the cursor for the last "@"; without one there is nothing to
            // replace.
            val start = editable.toString().lastIndexOf('@', end - 1)
            if (start < 0) return
            // Example: "hi @an" with the cursor at 6 becomes "hi <@id|Ann Lee> ". The trailing
            // space makes the word at the cursor empty, so the text watcher hides the suggestions
            // as well.
            editable.replace(start, end, "<@" + entity.id + "|" + activity.nameOf(entity) + "> ")
            activity.mMentionLV.visibility = View.GONE
        }

        @JvmStatic
        fun onBackNavigationClick(activity: AddNotesActivity) {
            // Both back entries behave the same: the activity finishes without setting a result.
            activity.onBackPressed()
        }

        @JvmStatic
        fun onNavigationClick(activity: AddNotesActivity) {
            activity.onBackPressed()
        }
    }
}
