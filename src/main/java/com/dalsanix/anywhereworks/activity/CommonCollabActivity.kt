/*
 * Lists the groups a contact shares with the signed-in user. CommonCollabViewModel loads the
 * contact's groups, and the observer keeps only those whose linkedContacts contain the user's id
 * from the preferences. Each emission replaces both mCollabs and the adapter, so row positions
 * always index into mCollabs. The observer is registered before the load starts.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.helpers.PreferenceHelper
import app.viewmodel.CommonCollabViewModel
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO

/**
 * The groups (collabs) the signed-in user shares with a contact (extra `bundle_detail`
 * {entity_jdo}). Tapping one opens its chat.
 */
class CommonCollabActivity : AppCompatActivity() {
    /**
     * The filtered groups in the order they are shown; onItemClicked indexes into this list by row
     * position.
     */
    private var mCollabs: List<EntityJDO> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collabs_common)
        val entity: EntityJDO? = intent.getBundleExtra("bundle_detail")?.getParcelable("entity_jdo")
        // Without a contact there is nothing to look up, so the screen closes.
        if (entity == null) {
            finish()
            return
        }
        findViewById<View>(R.id.common_collabs_back)!!.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.common_collabs_title)!!.text = "Groups with " + (entity.firstName ?: entity.name ?: "")
        val emptyTV = findViewById<TextView>(R.id.common_collabs_empty)!!
        val listView = findViewById<ListView>(R.id.common_collabs_list)!!
        listView.setOnItemClickListener { _, _, position, _ -> onItemClicked(this, position) }

        val ownId = PreferenceHelper(this).getPreferences().getString("id", "") ?: ""
        val viewModel = ViewModelProvider(this).get(CommonCollabViewModel::class.java)
        viewModel.collabListLiveData.observe(this) { collabs ->
            // Groups of the contact that the signed-in user is also in.
            mCollabs = collabs.filter { it.linkedContacts?.contains(ownId) == true }
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mCollabs.map { it.name ?: "" })
            // The empty message shows when no shared group is left after filtering.
            emptyTV.visibility = if (mCollabs.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.loadCollabList(entity.type?.value, entity.id)
    }

    companion object {
        /** A group row opens that group's chat. */
        @JvmStatic
        fun onItemClicked(activity: CommonCollabActivity, position: Int) {
            // A position outside the current mCollabs is ignored rather than indexed.
            if (position < 0 || position >= activity.mCollabs.size) return
            activity.startActivity(Intent(activity, ChatActivity::class.java).putExtra("entity", activity.mCollabs[position]))
        }
    }
}
