package com.dalsanix.anywhereworks.data_model

/**
 * With defaults, ok is false and data is null. These fields carry no SerializedName annotation.
 */
data class AccountDeletionTaskResponse(
    val ok : Boolean = false,
    val data : AccountDeletionData? = null
)
