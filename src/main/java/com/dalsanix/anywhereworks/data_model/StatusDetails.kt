package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** The status answer of the contact verification update; pSuccess is false when unset. */
data class StatusDetails(
    @field:SerializedName("success")
    val pSuccess: Boolean = false
)
