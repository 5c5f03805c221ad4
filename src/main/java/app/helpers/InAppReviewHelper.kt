/*
 * Requests a Play in-app review and, once that request succeeds, launches the review flow on the
 * helper's context. requestReviewInfo must run before attachListeners, because attachListeners
 * reads the lateinit task that requestReviewInfo sets. When the flow completes, the helper records
 * the time, turns reviews off and resets three usage counters in the package-named preferences.
 * Failures of either step are logged and sent to SentryLogger.
 */
package app.helpers

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Date

class InAppReviewHelper(private val context: Context) {

    private val tag: String = "InAppReviewHelper"
    private var preferences: SharedPreferences = context.getSharedPreferences(
        context.packageName,
        Context.MODE_PRIVATE
    )
    private lateinit var reviewManager: ReviewManager
    private lateinit var reviewInfoTask: Task<ReviewInfo>

    fun requestReviewInfo() {
        reviewManager = ReviewManagerFactory.create(context)
        reviewInfoTask = reviewManager.requestReviewFlow()
    }

    fun attachListeners() {
        // The complete listener also fires when the request fails, so launchReviewFlow2 checks
        // isSuccessful and launches only after a successful request; the failure listener handles
        // the error path.
        reviewInfoTask.addOnCompleteListener { launchReviewFlow2(this, it) }

        reviewInfoTask.addOnFailureListener { logReviewInfoFailure(this, it) }
    }

    companion object : LazyValue<InAppReviewHelper, Context>({ InAppReviewHelper(it) }) {

        private fun launchReviewFlow2(helper: InAppReviewHelper, pReviewInfoTask: Task<ReviewInfo>) {
            if (pReviewInfoTask.isSuccessful) {
                val reviewInfo = pReviewInfoTask.result
                // The helper's context must be an Activity at this point, or the cast throws.
                val flow =
                    helper.reviewManager.launchReviewFlow(helper.context as Activity, reviewInfo)

                flow.addOnCompleteListener { onReviewFlowCompleted(helper, it) }
                flow.addOnFailureListener { logReviewFlowFailure(helper, it) }
            }
        }

        private fun onReviewFlowCompleted(helper: InAppReviewHelper, task: Task<Void>) {
            val date = Date()

            // commit writes synchronously, so the disabled flag and zeroed counters are stored
            // before this returns.
            helper.preferences.edit()
                .putLong("in_app_review_time_stamp", date.time)
                .putBoolean("is_in_app_review_enabled", false)
                .putInt("inbox_message_viewed_count", 0)
                .putInt("call_made_count", 0)
                .putInt("notes_added_count", 0)
                .commit()
        }

        private fun logReviewInfoFailure(helper: InAppReviewHelper, e: Exception) {
            val message = "the exception is $e"
            Log.d(helper.tag, message)
            SentryLogger.captureException(e)
        }

        fun logReviewFlowFailure(helper: InAppReviewHelper, e: Exception) {
            val message = "the exception is $e"
            Log.d(helper.tag, message)
            SentryLogger.captureException(e)
        }
    }
}
