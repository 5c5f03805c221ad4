/*
 * Watches one phone row in EditProfileActivity. After every edit it looks up the row's clear icon
 * again and stores it in a Ref shared with its creator. It then re-collects all phone numbers and
 * refreshes the save button. Empty text hides the icon on any row.
 */
package com.dalsanix.anywhereworks.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dalsanix.anywhereworks.R
import kotlin.jvm.internal.Ref

class PhoneTextWatcher(
    private val clearIcon: Ref.ObjectRef<AppCompatImageView>,
    private val layout: RelativeLayout,
    private val activity: EditProfileActivity
) : TextWatcher {

    override fun beforeTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
    ) {
    }

    override fun afterTextChanged(editable: Editable?) {
        this.clearIcon.element = this.layout.findViewById(R.id.ivClear)
        // Position of this row among the phone rows, used below to decide whether it is the last
        // row.
        val finalIndex: Int =
            this.activity.indexOfPhoneRow(
                this.layout,
                this.activity.mProfilePhoneNumberParent
            )
        this.activity.phoneNumbers =
            this.activity.collectPhoneNumbers(
                false
            )
        this.activity.refreshSaveButton()
        if (editable.toString().isNotEmpty()) {
            // the clear icon is shown only on the last phone row
            if (finalIndex == this.activity.mProfilePhoneNumberParent.childCount - 1 && this.activity.phoneNumberList.size - 1 <= finalIndex) {


                // With 3 rows and phoneNumberList of size 3, only row index 2 shows the icon;
                // typing in rows 0 or 1 leaves their icon as it was.
                clearIcon.element.visibility = View.VISIBLE
            }
        } else {

            clearIcon.element.visibility = View.INVISIBLE
        }
    }
}
