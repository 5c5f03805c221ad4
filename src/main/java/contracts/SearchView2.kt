package contracts

/**
 * Interface for search views
 */
interface SearchView2 : BaseView {
    /**
     * searchQuery is read-only here and may be null.
     */
    fun showQuery(query: String?)
    fun clearSearch()
    val searchQuery: String?
}
