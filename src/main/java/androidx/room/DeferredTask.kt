package androidx.room

import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew

import kotlin.jvm.internal.Ref

/**
 * target must match the type that kind selects, or run throws ClassCastException.
 */
class DeferredTask(
    private val target: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Any kind other than 0 to 3 sets the shared flag to false.
        when (kind) {
            0 -> QueryInterceptorDatabase.u(target as QueryInterceptorDatabase)
            1 -> RoomTrackingLiveData.a(target as RoomTrackingLiveData)

            2 -> DirectoryActivity.setPagerItemIndex(target as DirectoryActivity)

            3 -> MessageDetailActivityNew.setDrawerLockMode(target as MessageDetailActivityNew)
            else -> (target as Ref.BooleanRef).element = false
        }
    }
}
