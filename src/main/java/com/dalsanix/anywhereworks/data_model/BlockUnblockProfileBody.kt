/*
 * Body with snake_case JSON keys for Gson that is also Parcelable. It writes to a Parcel as two
 * strings and then an int, and reads them back in that same order.
 */
package com.dalsanix.anywhereworks.data_model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BlockUnblockProfileBody(
    @field:SerializedName("contact_id")
    val pContactId : String,
    @field:SerializedName("account_id")
    val pAccountId : String,
    @field:SerializedName("is_blocked")
    val pBlockStatus : Boolean
): Parcelable {
    companion object CREATOR : Parcelable.Creator<BlockUnblockProfileBody> {
        override fun createFromParcel(parcel: Parcel): BlockUnblockProfileBody {
            // Reads must follow the order in writeToParcel; any nonzero int becomes true, and !!
            // throws if either string was written as null.
            return BlockUnblockProfileBody(parcel.readString()!!, parcel.readString()!!, parcel.readInt() != 0) }

        override fun newArray(size: Int): Array<BlockUnblockProfileBody?> { return arrayOfNulls(size) }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.pContactId)
        parcel.writeString(this.pAccountId)
        // The Boolean goes out as 1 or 0, because these calls have no Boolean writer.
        parcel.writeInt(if(this.pBlockStatus) 1 else 0)
    }
}
