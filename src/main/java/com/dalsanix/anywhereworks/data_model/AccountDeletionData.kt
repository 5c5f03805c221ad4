/*
 * Gson model wrapping an optional task object under the task key.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

data class AccountDeletionData(
    @field:SerializedName("task")
    val task: Task? = null
)
