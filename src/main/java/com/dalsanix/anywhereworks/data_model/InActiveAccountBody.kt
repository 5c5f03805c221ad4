package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** The body of the request that makes the account inactive: the reason the user gave. */
data class InActiveAccountBody(
    @field:SerializedName("reasonForCancellation")
    val pReason: String
)
