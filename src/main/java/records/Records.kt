package records

/**
 * Keyed records.
 */
class Records {

    /** One record; records are ordered by their sort key. */
    interface Entry {
        fun sortKey(): String
    }
}
