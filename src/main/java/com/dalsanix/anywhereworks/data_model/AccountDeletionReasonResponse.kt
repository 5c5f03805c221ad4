package com.dalsanix.anywhereworks.data_model

import b5.b_2

/**
 * With defaults, ok is false and data is null, so an unset response reads as not ok.
 */
data class AccountDeletionReasonResponse(
    @field:b_2("ok")
    val ok : Boolean = false,
    @field:b_2("data")
    val data : AccountDeletionReasonData? = null
)
