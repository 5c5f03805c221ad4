package com.dalsanix.anywhereworks.fragment

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.AccountFilterAdapter
import app.helpers.CommonHelper
import app.presenter.MessageFragmentPresenterImpl
import app.ui.MessagesButtonClickListener
import app.ui.MessagesClickListener
import app.ui.MessagesMenuClickListener
import app.ui.MessagesToolbarClickListener
import app.ui.binding.ContentBinding
import app.ui.binding.FilterBinding
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.AssetAccount
import contracts.MessagesListView
import util.dispatch.DispatchTask

/**
 * Receives the account list from the presenter and applies DiffUtil results computed for the
 * message list.
 */
class MessagesFragmentView : Fragment(), View.OnClickListener, MessagesListView {
    private var logTag = "MessagesFragmentView"
    lateinit var contentFrame: FrameLayout
    lateinit var accountMenuListView: ListView
    lateinit var binding: ContentBinding

    lateinit var mAccountFilterAdapter: AccountFilterAdapter
    lateinit var slideInAnimation: Animation
    lateinit var filterContainerLayout: FrameLayout
    lateinit var filterLayout: RelativeLayout
    lateinit var emptyViewContainer: RelativeLayout
    lateinit var customLayout: RelativeLayout
    lateinit var actionBarContainer: RelativeLayout
    lateinit var awayLayout: RelativeLayout
    lateinit var statusDurationOptionLayout: LinearLayout
    lateinit var statusOptionLayout: LinearLayout
    lateinit var buttonBar: LinearLayout
    private lateinit var messagePresenter: MessageFragmentPresenterImpl
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var filterBinding: FilterBinding

    lateinit var dropDownArrowIcon: AppCompatImageView
    private lateinit var filterType: FilterType
    private var mFilterState = VisibilityState.STATE_GONE
    private var listener: VisibilityListener? = null
    private var isLoading = false
    private var isLoading2 = false
    private lateinit var broadcastReceiver: BroadcastReceiver

    enum class FilterType {
        ALL, UNREAD
    }

    enum class VisibilityState {
        STATE_VISIBLE,
        STATE_GONE
    }

    /**
     * Swallows and logs any exception thrown while laying out children, so a RecyclerView out of
     * sync with its adapter skips that layout pass instead of crashing the app.
     */
    class InboxLayoutManager(context: Context?) :
        LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: Exception) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens", e)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(broadcastReceiver)
        messagePresenter.registerListener()
    }

    override fun onPause() {
        clearSelection2()
        super.onPause()
    }

    /**
     * Returns the filter layout for archived conversations
     * @return RelativeLayout
     */
    fun getArchiveFilterLayout(): RelativeLayout {
        return emptyViewContainer
    }

    /**
     * Returns the layout for available conversations
     * @return RelativeLayout
     */
    fun getAvailableFilterLayout(): RelativeLayout {
        return filterLayout
    }

    /**
     * Returns content view for this fragment
     * @return ContentBinding
     */
    fun getContentView(): ContentBinding {
        return binding
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume")
        // commit() writes synchronously, so every resume resets the selected account type to "All
        // Accounts" before any later read.
        getPreference().edit().putString("selected_acc_type", "All Accounts").commit()

    }

    /**
     * Mark current refresh state of message list
     */
    fun markRefreshing() {
        isLoading = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbarClickListener = MessagesToolbarClickListener(this, 0)
        filterBinding.filterToolbar.setOnClickListener(toolbarClickListener)
        val menuClickListener = MessagesMenuClickListener(this, 0)
        filterBinding.filterMenu.setOnClickListener(menuClickListener)
        val buttonClickListener = MessagesButtonClickListener(this, 0)
        filterBinding.filterButton.setOnClickListener(buttonClickListener)
        val messageClickListener = MessagesClickListener(this, 0)
        filterBinding.callConclusionCheckBox.setOnClickListener(messageClickListener)
    }

    /**
     * Set state listener to this fragment to set filter menu visibility
     * @param listener VisibilityListener
     */
    fun setStateListener(listener: VisibilityListener) {
        this.listener = listener
    }

    /**
     * The list's height is set only when the binding has an accountListItem card.
     */
    override fun setAssetAccounts(pAccountsList: ArrayList<AssetAccount>) {
        mAccountFilterAdapter = AccountFilterAdapter(getHostContext(), pAccountsList)
        mAccountFilterAdapter.filter(" ")
        accountMenuListView.adapter = mAccountFilterAdapter
        filterBinding.accountListItem?.let {
            setDynamicHeight(accountMenuListView, pAccountsList.size, it)
        }
    }

    // Sizes the account list to its items, capped at the maximum list height
    private fun setDynamicHeight(
        listView: ListView,
        maxItems: Int,
        cardView: View
    ) {
        val maxHeightDp = getHostContext().resources.getDimension(R.dimen.messages_account_listview_height)
                .toInt()
        val adapter = listView.adapter ?: return

        val width = listView.width
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED)

        var totalHeight = 0

        if (!adapter.isEmpty) {
            val item = adapter.getView(0, null, listView)
            item.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED)
            totalHeight = item.measuredHeight * maxItems
        }

        val layoutParams = cardView.layoutParams

        val finalHeight = if (totalHeight > maxHeightDp) {
            maxHeightDp
        } else {
            totalHeight + 20 + (listView.dividerHeight * (adapter.count - 1))

        }

        layoutParams.height = finalHeight
        cardView.layoutParams = layoutParams
    }


    /**
     * Hide the footer and stop the refresh indicator
     */
    override fun clearMessages() {
        if(getFooterLayout().visibility == View.VISIBLE) {
            getFooterLayout().visibility =  View.GONE
        }
        if(swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
        // Clearing the flag lets the next refresh start.
        isLoading = false
    }

    /**
     * Toggle filter menu visibility
     */
    fun toggleFilterVisibility() {
        // Which container slides depends on isLoading2.
        val layout = if (isLoading2) filterContainerLayout else contentFrame
        // Any stored "MessageType" that fails this check with "ALL" selects UNREAD.
        filterType = if (I5.e_2.s(
                getPreference().getString("MessageType", "ALL")
                , "ALL", false
            )) FilterType.ALL else FilterType.UNREAD
        updateFilterVisibility()
        val callConclusion = getPreference().getBoolean("CallConclusion", true)
        filterBinding.callConclusionCheckBox.isChecked = callConclusion
        updateFilterCheckbox()
        messagePresenter.openAccount(getPreference().getInt("AccountNumberPosition", 0))
        if (mFilterState == VisibilityState.STATE_GONE) {
            mFilterState = VisibilityState.STATE_VISIBLE
            // The view is made visible before it slides back to 0, so it is drawn during the whole
            // slide.
            layout.visibility = View.VISIBLE
            getFilterShadowBG().visibility = View.VISIBLE
            layout.animate().translationY(0f)
            getFilterShadowBG().animate().alpha(1f)
        } else {
            CommonHelper.hideKeyboard(activity)
            mFilterState = VisibilityState.STATE_GONE
            val container = layout
            // Hiding slides the container up by its own height. Visibility is settled when the
            // slide ends, from getViewState() at that moment, so a toggle made during the slide
            // decides the outcome. The listener stays attached to the view's animator, so later
            // show animations also run it and keep the view visible.
            layout.animate().translationY(-layout.height.toFloat()).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (getViewState() == VisibilityState.STATE_VISIBLE) {
                        container.visibility = View.VISIBLE
                    } else {
                        container.visibility = View.GONE
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            // The shadow's visibility follows the same end-of-animation check as the container.
            getFilterShadowBG().animate().alpha(0f).setListener(object: Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    if (getViewState() == VisibilityState.STATE_VISIBLE) {
                        getFilterShadowBG().visibility = View.VISIBLE
                    } else {
                        getFilterShadowBG().visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }
        // The listener is told of the new state right away, before any animation has finished.
        if (listener != null) {
            listener!!.onStateChanged(mFilterState)
        }
    }

    /**
     * Listener notified when the filter menu
     * visibility state changes
     */
    interface VisibilityListener {
        fun onStateChanged(state: VisibilityState)
    }


    /**
     * The result is applied on the UI thread, since the adapter must only change there.
     * runOnUiThread runs it at once when already on that thread. requireActivity() throws if the
     * fragment is not attached.
     */
    override fun applyDiffResult(diffResult: DiffUtil.DiffResult) {
        requireActivity().runOnUiThread(
            DispatchTask(2, diffResult, this)
        )
    }
}
