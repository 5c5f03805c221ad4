/*
 * Gson envelope pairing an ok flag, false if missing, with optional reason data.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

data class AccountDeletionReasonResponse(
    @field:SerializedName("ok")
    val ok : Boolean = false,
    @field:SerializedName("data")
    val data : AccountDeletionReasonData? = null
)
