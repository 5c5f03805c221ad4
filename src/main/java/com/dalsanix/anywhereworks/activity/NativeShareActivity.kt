package com.dalsanix.anywhereworks.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ShareImageAdapter
import app.helpers.PreferenceHelper
import app.ui.listeners.NavigationClickDispatcher
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.database.ContactTable

/**
 * Share target for text and files sent from other apps (SEND / SEND_MULTIPLE). Shows what was
 * received, lets the user pick a teammate and opens that chat with the shared text and files
 * (Intent.EXTRA_TEXT, Intent.EXTRA_STREAM) passed on. Signed-out users are told to sign in first.
 */
class NativeShareActivity : AppCompatActivity() {
    private val mSharedUris = ArrayList<Uri>()
    private var mSharedText: String? = null
    private var mContacts: List<EntityJDO> = ArrayList()
    private lateinit var mContactList: ListView
    private lateinit var mShareTV: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_native)
        findViewById<View>(R.id.native_share_back)!!.setOnClickListener(NavigationClickDispatcher(this, 14))
        mShareTV = findViewById<TextView>(R.id.native_share_send)!!
        mShareTV.setOnClickListener(ViewClickDispatcher(this, 12))

        if (!PreferenceHelper(this).getPreferences().getBoolean("user_logged_in", false)) {
            AlertDialog.Builder(this)
                .setMessage("Please sign in to the app before sharing.")
                .setCancelable(false)
                .setPositiveButton("OK", ShareDialogClickListener(this))
                .show()
            return
        }

        readSharedContent(intent)
        val textView = findViewById<TextView>(R.id.native_share_text)!!
        if (!mSharedText.isNullOrEmpty()) {
            textView.text = mSharedText
            textView.visibility = View.VISIBLE
        }
        if (mSharedUris.isNotEmpty()) {
            val images = findViewById<RecyclerView>(R.id.native_share_images)!!
            images.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            images.adapter = ShareImageAdapter(this, mSharedUris)
            images.visibility = View.VISIBLE
        }

        @Suppress("UNCHECKED_CAST")
        mContacts = ContactTable(this).getActiveStaff() as List<EntityJDO>
        mContactList = findViewById<ListView>(R.id.native_share_contacts)!!
        mContactList.adapter = ArrayAdapter(
            this, android.R.layout.simple_list_item_single_choice,
            mContacts.map { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
        )
        mContactList.setOnItemClickListener { _, _, _, _ -> mShareTV.isEnabled = true }
    }

    private fun readSharedContent(intent: Intent) {
        mSharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.let { mSharedUris.addAll(it) }
        } else {
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { mSharedUris.add(it) }
        }
    }

    /** The sign-in dialog's button: nothing can be shared, so the screen closes. */
    fun onDialogButtonClicked() {
        finishAndRemoveTask()
    }

    companion object {
        /** Share: opens the picked teammate's chat with the shared content. */
        @JvmStatic
        fun `onShareClick$lambda$4`(activity: NativeShareActivity) {
            val position = activity.mContactList.checkedItemPosition
            if (position == ListView.INVALID_POSITION || position >= activity.mContacts.size) return
            val chat = Intent(activity, ChatActivity::class.java)
                .putExtra("entity", activity.mContacts[position])
                .putExtra(Intent.EXTRA_TEXT, activity.mSharedText)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, activity.mSharedUris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(chat)
            activity.finish()
        }
    }
}
