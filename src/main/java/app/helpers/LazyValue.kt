package app.helpers

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew

/**
 * Builds the value once, with double-checked locking. The volatile field makes the stored instance
 * visible to other threads. Clearing creator releases whatever it captured.
 */
open class LazyValue<T : Any, A>(creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    private var creator: ((A) -> T)? = creator

    fun getValue(mainActivity: MessageDetailActivityNew): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: run {
                val c = this.creator!!
                // The cast to A is unchecked. A mismatch shows up only where creator uses its
                // argument.
                c(mainActivity as A).also {
                    instance = it
                    creator = null
                }
            }
        }
    }
}
