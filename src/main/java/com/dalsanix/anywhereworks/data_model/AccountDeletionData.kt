package com.dalsanix.anywhereworks.data_model

import b5.b_2

/**
 * Every field has a default, so it can be built with no arguments; task is then null.
 */
data class AccountDeletionData(
    @field:b_2("task")
    val task: Task? = null
)
