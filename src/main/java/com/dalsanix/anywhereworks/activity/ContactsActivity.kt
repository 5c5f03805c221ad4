/*
 * A thin host: the call list lives in RecentCallsFragment, and this screen adds only back
 * navigation and the directory action.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.RecentCallsFragment
import app.ui.listeners.ActivityActionClickListener
import com.dalsanix.anywhereworks.R

/**
 * Full-screen call history ([RecentCallsFragment]). The action opens the contacts directory to find someone to call.
 */
class ContactsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_calls)
        findViewById<View>(R.id.contacts_calls_back)!!.setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.contacts_calls_directory)!!.setOnClickListener(ActivityActionClickListener(this, 4))
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // first creation avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.contacts_calls_container, RecentCallsFragment())
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun onActionClick(activity: ContactsActivity) {
            activity.startActivity(Intent(activity, DirectoryActivity::class.java))
        }
    }
}
