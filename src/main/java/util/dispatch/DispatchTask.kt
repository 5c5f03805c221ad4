/*
 * Runnable that defers one of seven fixed two-argument calls. The constructor stores a kind code
 * and two untyped payloads, and run casts the payloads to the types that kind expects. A payload
 * of the wrong type therefore throws ClassCastException when run executes, not when the task is
 * built. Any kind code outside 0 to 5, negative ones included, takes the final branch.
 */
package util.dispatch

import contact.ContactListListener

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobService

import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.recyclerview.widget.DiffUtil
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$callback$1`

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.drm.e_2

import status.StatusObserver

import io.sentry.android.core.c_2

internal class DispatchTask_(val kind: Int, val payload1: Any, val payload2: Any): Runnable {

  override fun run() {
    when (kind) {
      0 -> FragmentStrictMode.a(payload1 as FragmentStrictMode.Policy, (payload2 as Violation))
      1 -> `MultiInstanceInvalidationClient$callback$1`.o(payload1 as MultiInstanceInvalidationClient, (payload2 as Array<String>))
      2 -> {
        val result = payload1 as DiffUtil.DiffResult
        val view = payload2 as MessagesFragmentView
        // Applies an already computed diff to the messages adapter, so only the changed rows are
        // notified.
        result.dispatchUpdatesTo(view.messagesRecyclerAdapter)
      }
      3 -> {
        val service: JobService = payload1 as JobInfoSchedulerService
        val parameters = payload2 as JobParameters
        // needsReschedule is false, so the scheduler is told the job is done and will not retry
        // it.
        service.jobFinished(parameters, false)
      }
      4 -> {
        val entry = payload1 as e_2.a_2
        (payload2 as e_2).g(entry.a, entry.b)
      }
      5 -> ContactListListener.ResultReceiver.next(payload1 as ContactListListener.ResultReceiver, (payload2 as StatusObserver))
      else -> c_2.d(payload1 as c_2, (payload2 as Activity))
    }
  }
}
