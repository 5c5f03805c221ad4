package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/** The body of the account-deletion OTP check: the code the user typed. */
data class ValidateAccountDeletionOtpBody(
    @field:SerializedName("otp")
    val pOtp: String
)
