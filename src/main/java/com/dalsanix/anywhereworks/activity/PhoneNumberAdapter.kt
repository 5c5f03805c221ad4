/*
 * Passes an EditProfileActivity RecyclerView and its PhoneItemClickListener straight to
 * RecyclerItemTouchListener.
 */
package com.dalsanix.anywhereworks.activity

import androidx.recyclerview.widget.RecyclerView
import recycler.RecyclerItemTouchListener

class PhoneNumberAdapter(
    activity: EditProfileActivity,
    view: RecyclerView,
    listener: PhoneItemClickListener
) : RecyclerItemTouchListener(
    activity,
    view,
    listener
)
