package androidx.room

import com.dalsanix.anywhereworks.activity.DirectoryActivity

import kotlin.jvm.internal.Ref

/**
 * target must match the type that kind selects, or run throws ClassCastException.
 */
class DeferredTask(
    private val target: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Any kind other than 2 sets the shared flag to false. Kinds 0, 1 and 3 were callbacks of
        // Room and of another version of the detail screen merged into this class.
        when (kind) {

            2 -> DirectoryActivity.setupViewPager(target as DirectoryActivity)

            else -> (target as Ref.BooleanRef).element = false
        }
    }
}
