package contracts

import android.content.Intent

import base.ActivityResultView

/**
 * Interface for intent handling
 */
interface IntentHandlerView : ActivityResultView {
    /**
     * Takes a non-null Intent and also inherits ActivityResultView's members.
     */
    fun handleIntent(intent: Intent?)
}
