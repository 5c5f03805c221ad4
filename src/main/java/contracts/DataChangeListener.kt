package contracts

/**
 * Generic interface for observing data changes
 */
interface DataChangeListener {
    /**
     * Takes no arguments, so callers pass no detail of what changed.
     */
    fun notifyDataChanged()
}
