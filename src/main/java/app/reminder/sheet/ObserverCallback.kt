/*
 * Forwards every changed value to the given callback, and both type branches invoke it the same
 * way.
 */
package app.reminder.sheet

import androidx.lifecycle.Observer

class ObserverCallback(
    private val type: Int,
    private val callback: (Any?) -> Unit
) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        when (type) {
            0 -> callback.invoke(t)
            else -> {
                callback.invoke(t)
            }
        }
    }
}
