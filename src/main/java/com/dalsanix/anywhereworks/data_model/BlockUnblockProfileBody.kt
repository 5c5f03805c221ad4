package com.dalsanix.anywhereworks.data_model

import android.os.Parcel
import android.os.Parcelable

import b5.b_2

data class BlockUnblockProfileBody(
    @field:b_2("contact_id")
    val pContactId : String,
    @field:b_2("account_id")
    val pAccountId : String,
    @field:b_2("is_blocked")
    val pBlockStatus : Boolean
): Parcelable {
    companion object CREATOR : Parcelable.Creator<BlockUnblockProfileBody> {
        override fun createFromParcel(parcel: Parcel): BlockUnblockProfileBody {
            // Read order must match writeToParcel: contact id, account id, then the int flag. The
            // !! throws if either string was written as null.
            return BlockUnblockProfileBody(parcel.readString()!!, parcel.readString()!!, parcel.readInt() != 0) }

        override fun newArray(size: Int): Array<BlockUnblockProfileBody?> { return arrayOfNulls(size) }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.pContactId)
        parcel.writeString(this.pAccountId)
        // Stored as 1 or 0; on read, any nonzero value becomes true.
        parcel.writeInt(if(this.pBlockStatus) 1 else 0)
    }
}
