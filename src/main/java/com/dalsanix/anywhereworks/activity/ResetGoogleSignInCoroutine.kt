package com.dalsanix.anywhereworks.activity

import kotlinx.coroutines.delay

/** Delay to reset the GoogleSignIn progress */
suspend fun BrandingLoginActivity.resetGoogleSignInProgressValue(){
    // Resets after 1500 ms. Cancellation during the delay skips the reset.
    delay(1500)
    resetLoginInProgress()
}
