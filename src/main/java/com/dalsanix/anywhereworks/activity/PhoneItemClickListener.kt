/*
 * Handles a tap on a country calling code in EditProfileActivity. It closes the list and stores
 * the code at the tapped index. It then refreshes the code display, save button and hint, resets
 * the phone fields and reapplies the current number format.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import recycler.ImageClickListener

class PhoneItemClickListener(private val activity: EditProfileActivity) : ImageClickListener {

    override fun onItemClick(index: Int, view: View?) {
        this.activity.dismissCountryCodeList()
        val countryCallingCode: String = this.activity.countryCallingCodes.get(index)

        this.activity.selectedCountryCode = countryCallingCode

        this.activity.showSelectedCountryCode()
        this.activity.refreshSaveButton()
        this.activity.updatePhoneNumberHint()

        this.activity.resetPhoneNumberFields()
        this.activity.applyPhoneNumberFormat(
            this.activity.phoneNumberFormat
        )
    }

    override fun onItemLongClick(index: Int, view: View?) {}
}
