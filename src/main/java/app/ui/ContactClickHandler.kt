/*
 * Opens a contact's profile when one is tapped in a team's bottom sheet. It closes the sheet
 * first, then starts ViewProfileActivity from the fragment's host context, with the chosen
 * EntityJDO placed as a parcelable inside a nested bundle.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import app.adapter.ContactsAdapter
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContactClickHandler(
    private val mBottomSheetMenu: BottomSheetDialog,
    private val outerRef: TeamsFragment,
    private val contacts: ArrayList<EntityJDO>
) : ContactsAdapter.ContactClickListener {

    override fun onItemClick(position: Int) {
        mBottomSheetMenu.dismiss()
        val intent = Intent(outerRef.hostContext, ViewProfileActivity::class.java)
        val bundle = Bundle()
        // position indexes the same contacts list that the sheet's ContactsAdapter displays, so
        // the two stay aligned.
        bundle.putParcelable("entity_jdo", contacts[position])
        intent.putExtra("bundle_detail", bundle)
        outerRef.hostContext.startActivity(intent)
    }

}
