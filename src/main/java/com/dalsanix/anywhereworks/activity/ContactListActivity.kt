/*
 * Hosts a contact-picking fragment and carries a selection in and out. onCreate reads the incoming
 * list from "bundle_detail"/"selected_user_list". updateSelection, run on an IO coroutine scope,
 * copies each incoming item's isSelected flag onto the matching entry of the lazily created
 * contact list. Back navigation returns the fragment's current selection under the same keys with
 * RESULT_OK and then finishes.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.helpers.PreferenceHelper
import app.ui.ContactListFragment
import app.viewmodel.ShareChatViewModel
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.database.StreamDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactListActivity : AppCompatActivity()  {
    private lateinit var mPreferences: SharedPreferences
    lateinit var mContactFragment: ContactListFragment
    private lateinit var mSelectedUsers: ArrayList<EntityJDO>
    private val mScope = CoroutineScope(Dispatchers.IO);
    private var mContactList = ArrayList<EntityJDO>()
     fun getContacts(): ArrayList<EntityJDO> {
        return mLazyContacts
    }
    /**
     * Created on first access through getContacts() and starts empty. updateSelection changes only
     * entries already in it.
     */
    private val mLazyContacts: ArrayList<EntityJDO> by lazy { ArrayList<EntityJDO>() }
    /**
     * Matching uses indexOf, so it depends on EntityJDO equality. Items that are not found (index
     * -1) are skipped, and only the first equal entry is updated. Example: incoming [A selected]
     * against list [B, A] sets list[1].isSelected = true.
     */
    fun updateSelection(pList: ArrayList<EntityJDO>) {

            if (!pList.isEmpty()) {
                for (distribution in pList) {
                    if(getContacts().indexOf(distribution)>=0 && getContacts().indexOf(distribution)<getContacts().size) {
                        getContacts().get(getContacts().indexOf(distribution)).isSelected = distribution.isSelected
                    }
                }
            }

    }


    /**
     * super is not called. The result is set and the activity is finished directly, so the caller
     * always receives RESULT_OK from back.
     */
    override fun onBackPressed() {
        var resultIntent: Intent = Intent()
        var bundle: Bundle = Bundle()
        // Written with putSerializable, so the caller has to read the result back as a
        // Serializable under "selected_user_list".
        bundle.putSerializable("selected_user_list", mContactFragment.getSelectedContacts())
        resultIntent.putExtra("bundle_detail",bundle)
        setResult(RESULT_OK, resultIntent)
        finish()
    }
    private lateinit var mViewModel: ShareChatViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)
        mViewModel = ViewModelProvider(this).get(ShareChatViewModel::class.java)
        findViewById<FrameLayout>(R.id.j)!!.visibility = View.VISIBLE
        mContactFragment = ContactListFragment(this@ContactListActivity)
        var contactTable = ContactTable(this)
        var streamDatabase = StreamDatabase(this)
        var preferenceFactory = PreferenceHelper(this)
        mPreferences = preferenceFactory.getPreferences()
        // Throws if the launching intent lacks the extras, the bundle or the list. The cast
        // assumes the list holds EntityJDO.
        mSelectedUsers = intent.getExtras()!!.getBundle("bundle_detail")!!.getParcelableArrayList<EntityJDO>("selected_user_list") as ArrayList<EntityJDO>
        mScope.launch{
            updateSelection(mSelectedUsers)
        }
    }

}
