package app.presenter

import android.util.Log
import app.helpers.AnalyticsTracker
import app.helpers.SentryLogger
import org.json.JSONObject

/**
 * Finishes a reminder request on the caller's coroutine context. It hides the progress indicator
 * and the dialog first, then parses the server reply. A reply counts as success only if it parses
 * as JSON and has "ok" set to true. Success logs a "Success" analytics event under reminderId,
 * shows a toast whose wording depends on reminderEdit, and passes the raw reply to the view. Any
 * other reply, including one that fails to parse, logs "Failure" and shows a generic error toast.
 */
suspend fun reminderPostExecuteCoroutine(
    reminderPresenterImpl: ReminderPresenterImpl,
    lResponse: String,
    reminderId: String,
    reminderEdit: Boolean
) {
    reminderPresenterImpl.getReminderView().showProgress(reminderPresenterImpl.getContext(), false)
    reminderPresenterImpl.getReminderView().dismissDialog()
    Log.d( ReminderPresenterImpl.tagOf(reminderPresenterImpl), "the lResponse is $lResponse")
    var lJson: JSONObject? = null
    try {
        lJson = JSONObject(lResponse)
    } catch (e: Exception) {
        SentryLogger.SentryReporter.reportException(e)
        e.printStackTrace()
    }
    if (lJson != null && lJson.has("ok") && lJson.getBoolean("ok")){
        val analyticsTracker = AnalyticsTracker.getInstance(reminderPresenterImpl.getContext())

        analyticsTracker.logEvent(
            "Reminder",
            reminderId,
            "Success"
        )
        val reminder_toast_msg = if (reminderEdit){
            "Reminder updated Successfully"
        }else{
            "Reminder set Successfully"
        }
        reminderPresenterImpl.getReminderView().showToast(reminderPresenterImpl.getContext(), reminder_toast_msg)
        reminderPresenterImpl.getReminderView().onReminderResponse(lResponse)
    }else {

        val analyticsTracker = AnalyticsTracker.getInstance(reminderPresenterImpl.getContext())

        analyticsTracker.logEvent(
            "Reminder",
            reminderId,
            "Failure"
        )

        reminderPresenterImpl.getReminderView().showToast(reminderPresenterImpl.getContext(),"Something went wrong")

    }
}
