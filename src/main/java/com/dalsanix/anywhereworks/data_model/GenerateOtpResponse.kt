package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/**
 * The answer to the account-deletion OTP calls (generate, validate, and the inactivation
 * itself). Callers only look at whether the HTTP call succeeded; ok is false when unset.
 */
data class GenerateOtpResponse(
    @field:SerializedName("ok")
    val ok: Boolean = false
)
