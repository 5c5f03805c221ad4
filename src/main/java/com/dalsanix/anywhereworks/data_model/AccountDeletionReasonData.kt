package com.dalsanix.anywhereworks.data_model

import b5.b_2

/**
 * reasonList defaults to null, which differs from an empty list.
 */
data class AccountDeletionReasonData(
    @field:b_2("reasons")
    val reasonList : List<String>? = null
)
