/*
 * Lets one class act as any of four Play services task callbacks, each casting the target
 * differently. Success casts it to ResultCallback, completion to LoginPresenter and continuation
 * to FirebaseRemoteConfig. Failure casts it to InAppReviewHelper for action 1 and to
 * RemoteConfigManager for any other action. An instance works only for callbacks that match its
 * target, and a mismatch throws ClassCastException.
 */
package app.ui.listeners

import app.helpers.InAppReviewHelper
import app.presenter.LoginPresenter
import callback.ResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Forwards task callbacks to [target]; [action] selects the failure handler. */
class TaskCallbackAdapter(val target: Any, val action: Int) :
    OnSuccessListener<Any?>,
    OnFailureListener,
    OnCompleteListener<Any?>,
    SuccessContinuation<Any?, Any?> {

    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as ResultCallback<Any?>).invoke(result)
    }

    override fun onFailure(e: Exception) {
        when (action) {
            1 -> InAppReviewHelper.logReviewFlowFailure(target as InAppReviewHelper, e)
            else -> RemoteConfigManager.b(target as RemoteConfigManager, e)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        (target as LoginPresenter).onSignOutComplete(task)
    }

    /**
     * The activate task is returned, so a chain built with onSuccessTask continues only after
     * activation finishes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(result: Any?): Task<Any?> =
        (target as FirebaseRemoteConfig).activate() as Task<Any?>
}
