/*
 * Fetches one page of interactions with the stored access token and, when asked, keeps only the
 * unread ones. It merges them into the presenter's shared list and advances its page offset. It
 * also clears the caller's hasMore flag when the response says no page follows. The network call
 * runs on the caller's dispatcher, and only the final list display switches to the main thread.
 */
package app.presenter

import app.api.AnywhereWorksRequests
import app.parsers.AccountResponseParser
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject

suspend fun interactionFilterContinuation(
    presenter: MessageFragmentPresenterImpl,
    historyParams: FullHistoryParamJDO,
    unreadOnly: Boolean,
    hasMoreHolder: Ref.BooleanRef,
    pageIndex: Int
) {
    val response = AnywhereWorksRequests().getInteractions(
        presenter.preferences.getString("fullAuth_accessToken", ""),
        historyParams
    )
    // Any status other than 200 leaves the presenter's list, its offset and hasMoreHolder
    // untouched and shows nothing.
    if (response.responseStatusCode == 200) {
        val parsed = AccountResponseParser.parse(response.responseData)
        val list = if (unreadOnly) {
            parsed.interactionList.filter { !it.isRead }
        } else {
            parsed.interactionList
        }
        if (!list.isNullOrEmpty()) {
            // When the offset is still 0, the page goes in at the front of the list, and later
            // pages are appended.
            if (presenter.pageOffset > 0) {
                presenter.fetchedInteractions.addAll(list)
            } else {
                presenter.fetchedInteractions.addAll(0, list)
            }
        }
        // A "next" value of -1 marks the last page
        val params = JSONObject(response.responseData).optJSONObject("params")
        // A missing params object leaves hasMore as it is, but a params object without "next"
        // falls back to -1 and so ends paging.
        if (params != null && params.optLong("next", -1L) == -1L) {
            hasMoreHolder.element = false
        }
        // The offset grows by the filtered count, so a page of 20 with 5 unread moves it forward
        // by only 5 when unreadOnly is set.
        presenter.pageOffset = presenter.pageOffset + list.size
        presenter.interactionManager!!.updateInteractions(presenter.fetchedInteractions)
        presenter.view.removeItem(presenter.unreadCount)
        withContext(Dispatchers.Main) {
            if (!hasMoreHolder.element) {
                presenter.onLastPageLoaded()
                presenter.applyInteractionList(presenter.fetchedInteractions, false, false)
            } else {
                // The third argument is true only for page 0 while more pages remain.
                presenter.applyInteractionList(presenter.fetchedInteractions, false, pageIndex == 0)
            }
        }
    }
}
