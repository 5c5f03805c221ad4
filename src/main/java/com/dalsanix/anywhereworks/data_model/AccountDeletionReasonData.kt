/*
 * Gson model for the reason strings under reasons, null when absent.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

data class AccountDeletionReasonData(
    @field:SerializedName("reasons")
    val reasonList : List<String>? = null
)
