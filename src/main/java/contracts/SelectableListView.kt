/*
 * Minimal list contract for range updates, messages and selection state.
 */
package contracts

interface SelectableListView {
    fun updateRange(start: Int, count: Int)
    fun showMessage(message: String)
    val isSelectionEnabled: Boolean
}
