package com.dalsanix.anywhereworks.activity

import kotlinx.coroutines.delay

/**
 * Function to prevent multiple clicks.
 * Variable has to be reset after 1 second.
 */
suspend fun BrandingLoginActivity.preventMultipleClicks() {
    // Clears the in-progress flag only after 1000 ms. If the coroutine is cancelled during the
    // delay, the reset never runs.
    delay(1000)
    this.resetActionInProgress()
}
