package com.dalsanix.anywhereworks.activity

internal class SearchedListPredicate(private val searchTerm: String) : (String) -> Boolean {
    override fun invoke(mSearchedList: String): Boolean {
        // Exact, case-sensitive match; a partial or differently cased term returns false.
        return mSearchedList.contentEquals(searchTerm)    // List element equals the query string
    }

}
