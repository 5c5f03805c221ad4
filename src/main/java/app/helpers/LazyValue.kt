package app.helpers

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import java.lang.ref.WeakReference

/**
 * Builds the value once per activity, with double-checked locking. The volatile field makes the stored instance
 * visible to other threads. The activity is held weakly, and creator is kept so the value can be rebuilt.
 */
open class LazyValue<T : Any, A>(creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var owner: WeakReference<MessageDetailActivityNew>? = null

    fun getValue(mainActivity: MessageDetailActivityNew): T {
        instance?.let { if (owner?.get() === mainActivity && instance === it) return it }
        return synchronized(this) {
            instance?.takeIf { owner?.get() === mainActivity } ?: run {
                val c = this.creator!!
                // The cast to A is unchecked. A mismatch shows up only where creator uses its
                // argument.
                c(mainActivity as A).also {
                    instance = null
                    owner = WeakReference(mainActivity)
                    instance = it
                }
            }
        }
    }
}
