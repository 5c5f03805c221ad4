package androidx.room

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.google.firebase.messaging.FirebaseMessaging

/**
 * target must have the type that kind selects, or run throws ClassCastException.
 */
class ActionRunnable(
    private val target: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Any kind other than 0 to 4 falls into the else branch.
        when (kind) {
            0 ->
                MultiInstanceInvalidationClient.b(target as MultiInstanceInvalidationClient)

            1 ->
                QueryInterceptorStatement.a(target as QueryInterceptorStatement)

            2 ->
                ArchiveOrTrashActivity.runPendingUpdate(target as ArchiveOrTrashActivity)

            3 ->
                (target as ArchiveOrTrashActivity)
                    .apply {
                        // Acts only when the layout height is exactly 125; for any other height
                        // this kind does nothing.
                        if (binding.collapsibleLayout.getLayoutParams().height == 125) {
                            updateRange(125, 0)
                        }
                    }

            4 ->
                MessagesFragmentView.openSearch(target as MessagesFragmentView)

            else ->
                FirebaseMessaging.d(target as FirebaseMessaging)
        }
    }
}
