package contracts

/**
 * Interface for views that can be refreshed
 */
interface Refreshable {
    /**
     * This interface does not extend BaseView and declares nothing else.
     */
    fun refresh()
}
