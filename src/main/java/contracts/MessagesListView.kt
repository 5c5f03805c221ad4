package contracts

import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DiffUtil

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.`object`.AssetAccount

import java.util.ArrayList

interface MessagesListView {
    fun clearSelection()

    fun refreshMessages()

    val isEmpty: Boolean
    /**
     * It returns a FilterType value, not an adapter.
     */
    fun getMessageAdapter(): MessagesFragmentView.FilterType

    fun removeItem(position: Int)

    fun setRefreshing(isLoading: Boolean)

    fun setAssetAccounts(accounts: ArrayList<AssetAccount?>)

    fun addAssetAccount(message: AssetAccount?)

    /**
     * The list is star-projected, so callers can read its elements only as Any?.
     */
    val messageList: ArrayList<*>?

    val isSelectionMode: Boolean

    fun clearMessages()

    fun applyDiffResult(result: DiffUtil.DiffResult?)

    fun setSelectedPosition(lastUnreadMessagePosition: Int)

    fun showProgress()

    fun hideProgress()

    /**
     * Takes a start position and an item count, not an end position.
     */
    fun updateRange(startPosition: Int, itemCount: Int)

    fun observeAssetAccounts(assetAccountLiveData: LiveData<List<AssetAccount?>?>?)

    fun showMessage(message: String?)

    /**
     * The filter checkbox state; the presenter passes it as the call-conclusion flag when it
     * refetches history.
     */
    fun hasMessages(): Boolean

    /**
     * Called when the presenter starts loading a further page.
     */
    fun showLoadingMore()
}
