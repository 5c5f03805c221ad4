/*
 * Click handler for a contact list shown in a bottom sheet: picking an item closes the sheet and
 * opens the profile screen for the contact at that position.
 */
package com.dalsanix.anywhereworks.fragment

import app.adapter.ContactsAdapter
import android.content.Intent
import android.os.Bundle
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContactItemClickListener(
    private val dialog: BottomSheetDialog,
    private val fragment: AllContactFragment,
    private val contacts: ArrayList<EntityJDO>
): ContactsAdapter.ContactClickListener {

    override fun onItemClick(position: Int) {
        // Handle item click event
        dialog.dismiss()
        // Navigate to the ViewProfileActivity
        val intent = Intent(fragment.mContext, ViewProfileActivity::class.java)
        val bundle = Bundle()
        // The position indexes contacts directly, so it must line up with the adapter's items; an
        // out-of-range position throws.
        bundle.putParcelable("entity_jdo", contacts[position])
        bundle.putString("source_activity", "ChatActivity")
        // The extras are nested in a bundle stored under bundle_detail, so the receiving screen
        // must read that bundle first.
        intent.putExtra("bundle_detail", bundle)
        fragment.mContext.startActivity(intent)

    }
}
