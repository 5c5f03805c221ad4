package androidx.room

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

/**
 * target must have the type that kind selects, or run throws ClassCastException.
 */
class ActionRunnable(
    private val target: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Kinds 0, 1, 3 and the rest were callbacks of Room, Firebase and another version of the
        // archive screen merged into this class; the app runs 2 and 4.
        when (kind) {
            2 ->
                ArchiveOrTrashActivity.scrollToTop(target as ArchiveOrTrashActivity)

            4 ->
                MessagesFragmentView.openSearch(target as MessagesFragmentView)

            else -> Unit
        }
    }
}
