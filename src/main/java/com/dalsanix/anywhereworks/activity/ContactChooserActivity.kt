/*
 * Builds one candidate list from the local active staff and the locally stored groups, then lets
 * the user filter it by name and check entries. Single-choice mode is used when an interaction is
 * to be shared, and multiple-choice mode otherwise. The Done handler reads the checked rows
 * through checkedEntities, which maps positions back into the filtered list. A share goes through
 * SharePresenter, which reaches this screen through its ShareView methods to hold the progress
 * dialog and confirm; the screen then closes.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.helpers.PreferenceHelper
import app.presenter.SharePresenter
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.database.StreamDatabase
import contracts.ShareView
import org.json.JSONArray
import org.json.JSONObject
import util.ResultUnwrapper

/**
 * Picks teammates and groups. With extra `interacton_intent` (an Interaction) the one picked gets
 * the interaction shared with them; otherwise (extras `user_id`, `file_url`) the picks are
 * returned as `entity_list`. Groups the user is not a member of are left out.
 */
class ContactChooserActivity : AppCompatActivity(), ShareView {
    /** What the chooser works from: the user's preferences and the list on offer. */
    class ChooserState(val preferences: SharedPreferences) {
        /**
         * Every candidate: staff first, then the groups that were kept.
         */
        val entities = ArrayList<EntityJDO>()
        /**
         * The entries matching the current search, in the order of entities; list positions index
         * into this list.
         */
        val shown = ArrayList<EntityJDO>()
    }

    private lateinit var mState: ChooserState
    /**
     * When set, the chooser is in share mode.
     */
    private var mInteraction: Interaction? = null
    private lateinit var mListView: ListView
    private lateinit var mDoneTV: TextView
    /**
     * The share's progress dialog, held here so the presenter can read it through getDialog2 or
     * replace it through setDialog.
     */
    private var mDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_chooser)
        mState = ChooserState(PreferenceHelper(this).getPreferences())
        mInteraction = intent.getParcelableExtra("interacton_intent")

        @Suppress("UNCHECKED_CAST")
        mState.entities.addAll(ContactTable(this).getActiveStaff() as List<EntityJDO>)
        val groups = StreamDatabase(this).getEntities()
        // Each group for which CollabFilter returns true is removed before the groups join the
        // candidates.
        groups.removeIf(CollabFilter(mState))
        mState.entities.addAll(groups)

        findViewById<View>(R.id.contact_chooser_back)!!.setOnClickListener { onBackPressed() }
        mDoneTV = findViewById<TextView>(R.id.contact_chooser_done)!!
        mDoneTV.setOnClickListener(ViewClickDispatcher(this, 5))
        mListView = findViewById<ListView>(R.id.contact_chooser_list)!!
        mListView.choiceMode =
            if (mInteraction != null) AbsListView.CHOICE_MODE_SINGLE else AbsListView.CHOICE_MODE_MULTIPLE
        // Done is enabled only while at least one row is checked, recomputed after each tap.
        mListView.setOnItemClickListener { _, _, _, _ -> mDoneTV.isEnabled = mListView.checkedItemCount > 0 }
        findViewById<EditText>(R.id.contact_chooser_search)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showEntities(s.toString())
        })
        // At start every candidate shows, since an empty query matches any name.
        showEntities("")
    }

    private fun nameOf(entity: EntityJDO): String {
        // "Jane" and "Doe" give "Jane Doe", a first name alone gives "Jane", and with neither the
        // entity's name (or "") is used.
        val full = listOfNotNull(entity.firstName, entity.lastName).joinToString(" ").trim()
        return if (full.isNotEmpty()) full else entity.name ?: ""
    }

    private fun showEntities(query: String) {
        mState.shown.clear()
        // A case-insensitive substring match on the trimmed query, so "do" matches "Jane Doe".
        mState.entities.filterTo(mState.shown) { nameOf(it).contains(query.trim(), true) }
        val layout = if (mInteraction != null) android.R.layout.simple_list_item_single_choice
        else android.R.layout.simple_list_item_multiple_choice
        mListView.adapter = ArrayAdapter(this, layout, mState.shown.map { nameOf(it) })
        // The list was just rebuilt, so Done waits for a fresh tap in it.
        mDoneTV.isEnabled = false
    }

    private fun checkedEntities(): ArrayList<EntityJDO> {
        val picked = ArrayList<EntityJDO>()
        // This maps positions to checked states, and an unchecked row can appear with the value
        // false, so each value is tested.
        val checked = mListView.checkedItemPositions
        for (i in 0 until checked.size()) {
            // Positions past the shown list are skipped rather than indexed.
            if (checked.valueAt(i) && checked.keyAt(i) < mState.shown.size) picked.add(mState.shown[checked.keyAt(i)])
        }
        return picked
    }

    /** Shares the interaction with [entity] the way the share sheet does. */
    private fun shareInteraction(interaction: Interaction, entity: EntityJDO) {
        // The recipient is mentioned as "<@id|Name> ", for example "<@42|Jane Doe> ".
        val message = "Shared message with <@" + entity.id + "|" + nameOf(entity).trim() + "> "
        // label is a one-element array holding the interaction's labelId after
        // ResultUnwrapper.unwrap.
        val payload = JSONObject()
            .put("brandId", mState.preferences.getString("brand_id", ""))
            .put("interactionId", interaction.interactionId)
            .put("isMessageRead", true)
            .put("userEmail", mState.preferences.getString("user_login", ""))
            .put("decodedNotesString", message)
            .put("label", JSONArray(setOf(ResultUnwrapper.unwrap(interaction.labelId))))
            .put("accountNumber", interaction.accountNumber)
            .toString()
        // Stored before the presenter runs, so it can reach the dialog through getDialog2.
        mDialog = createProgressDialog(this, "Sharing with ${entity.firstName}")
        SharePresenter(this, this).sendShare(message, interaction, payload, entity)
    }

    override fun setDialog(dialog: Dialog?) {
        mDialog = dialog
    }

    override fun getDialog2(): Dialog? = mDialog

    override fun showConfirmDialog(context: Context) {
        // Called once the share is confirmed; the screen closes without setting a result.
        showToast(context, "Shared")
        finish()
    }

    companion object {
        /** Done: shares the interaction, or hands the picks back to the caller. */
        @JvmStatic
        fun `onDoneClick$lambda$4`(activity: ContactChooserActivity) {
            val picked = activity.checkedEntities()
            // With nothing checked, Done does nothing.
            if (picked.isEmpty()) return
            val interaction = activity.mInteraction
            if (interaction != null) {
                // Share mode uses single choice, so only the first pick is used.
                activity.shareInteraction(interaction, picked[0])
            } else {
                // user_id and file_url are copied back unchanged from the starting intent, along
                // with the picks.
                val result = Intent()
                    .putParcelableArrayListExtra("entity_list", picked)
                    .putExtra("user_id", activity.intent.getStringExtra("user_id"))
                    .putExtra("file_url", activity.intent.getStringExtra("file_url"))
                activity.setResult(Activity.RESULT_OK, result)
                activity.finish()
            }
        }
    }
}
