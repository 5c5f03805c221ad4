package constants

/**
 * Sort settings shared by comparators.
 */
object SortConstants {
    /** The natural (ascending) order. */
    const val DEFAULT_ORDER = 0
}
