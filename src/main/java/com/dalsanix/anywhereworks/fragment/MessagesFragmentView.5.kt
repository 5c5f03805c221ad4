package com.dalsanix.anywhereworks.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import contracts.MessagesListView

import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.NavigationToolbar
import com.dalsanix.anywhereworks.activity.NavigationActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker

import app.adapter.AccountFilterAdapter
import app.adapter.InteractionAdapter
import app.helpers.NetworkUtil
import app.helpers.TimeHelper
import app.presenter.MessageFragmentPresenterImpl
import app.ui.ChangeObserver
import app.ui.MessageViewResizeListener
import app.ui.binding.FilterBinding

class MessagesFragmentView : Fragment(), View.OnClickListener, MessagesListView {

    lateinit var mVacationLayout: RelativeLayout
    lateinit var mNavigationToolbar: NavigationToolbar
    lateinit var mStatusOptionBGView: View
    private var hasPendingStatus = false
    lateinit var mMovedStatusTV: LatoTextView
    lateinit var dateText: LatoTextView
    lateinit var dropDownArrowIcon: AppCompatImageView
    lateinit var rippleEffect: AppCompatImageView
    lateinit var mStatusDurationFirstOpt: LatoTextView
    lateinit var mStatusDurationSecondOpt: LatoTextView
    lateinit var mStatusDurationThirdOpt: LatoTextView
    lateinit var mFilterMenuClose: LatoTextView
    lateinit var mDoneButtonTV: LatoTextView
    lateinit var mStatusDurationBackIcon: ImageView
    lateinit var mFooterLayout: LinearLayout
    lateinit var mTimePicker: TimePicker
    lateinit var datePicker: SingleDateAndTimePicker
    private var accountNumberPosition = 0
    var isLoading: Boolean = false
    private var mNavigationIndex = 0
    private var filterLabel: String? = null
    lateinit var blinkAnimation: Animation
    lateinit var mTrashFilterLayout: RelativeLayout
    lateinit var mSlideInSlow: Animation
    lateinit var mSetCustomTime: AppCompatImageView
    lateinit var mSetMeetingTime: AppCompatImageView
    lateinit var mSetLunchTime: AppCompatImageView
    lateinit var mSetVacationTime: AppCompatImageView
    lateinit var availabilityDescriptionLayout: RelativeLayout
    lateinit var mAccountFilterAdapter: AccountFilterAdapter
    lateinit var mFilterShadowBG: View
    lateinit var mMessagesRecyclerAdapter: InteractionAdapter
    lateinit var mPreference: SharedPreferences
    lateinit var countText: LatoTextView
    lateinit var mInboxRecyclerView: RecyclerView
    lateinit var hostContext: Context
    lateinit var mIvCloseMenu: ImageView
    lateinit var mMobileHelper: NetworkUtil
    lateinit var mWelcomeEmptyViewLayout: RelativeLayout
    private lateinit var mMessageFragmentPresenter: MessageFragmentPresenterImpl
    lateinit var mToolbarLayout: RelativeLayout
    lateinit var mTimeHelper: TimeHelper
    private lateinit var mAssetAccount: AssetAccount
    lateinit var mSearchContainer: RelativeLayout
    private lateinit var filterBinding: FilterBinding
    lateinit var mResources: Resources
    lateinit var mStatusLayout: LinearLayout
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var mStatusDurationTitle: LatoEditText
    lateinit var mMeetingLayout: RelativeLayout
    lateinit var mLunchLayout: RelativeLayout
    val logTag = "MessagesFragmentView"
    private var filterChecked = true
    private var interactions: ArrayList<Interaction> = ArrayList()
    private var filterType: FilterType = FilterType.ALL
    private var interactionListener: MessageListener2? = null

    /**
     * These names become labels by lowercasing and capitalising, so ALL shows as "All".
     */
    enum class FilterType {
        ALL, UNREAD
    }

    /**
     * The list and the empty welcome view are always shown one at a time.
     */
    override fun setRefreshing(pRefreshing: Boolean) {
        if (pRefreshing) {
            mSwipeRefreshLayout.visibility = View.VISIBLE
            mWelcomeEmptyViewLayout.visibility = View.GONE
        } else {
            mSwipeRefreshLayout.visibility = View.GONE
            mWelcomeEmptyViewLayout.visibility = View.VISIBLE
        }
    }

    override val messageList: ArrayList<Interaction>?
        get() = interactions

    override fun setSelectedPosition(pPosition: Int) {
        try {
            mMessagesRecyclerAdapter.notifyItemChanged(pPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Adapter failures are only logged, and the broadcast is skipped until onAttach has set
        // hostContext.
        if (this::hostContext.isInitialized) LocalBroadcastManager.getInstance(hostContext).sendBroadcast(Intent("interaction_updated"))
    }

    override fun clearSelection() {
        if (mFooterLayout.visibility != View.VISIBLE) {
            mFooterLayout.visibility = View.VISIBLE
        }
    }

    override fun addAssetAccount(pAssetAccount: AssetAccount) {
        mAccountFilterAdapter.addAccount(pAssetAccount.accountNo)
        mPreference.edit().putString("selected_account_type", pAssetAccount.accountNo).apply()
        mAccountFilterAdapter.notifyDataSetChanged()
        val broadcastIntent = Intent().apply {
            action = "account_no_updated"
        }
        // hostContext is lateinit, so this must run after onAttach.
        LocalBroadcastManager.getInstance(hostContext).sendBroadcast(broadcastIntent)
    }

    override fun refreshUi() {
        // The update is posted to the UI thread. requireActivity throws IllegalStateException if
        // the fragment is not attached.
        requireActivity().runOnUiThread { mMessagesRecyclerAdapter.notifyDataSetChanged() }
    }

    override val messageAdapter: FilterType
        get() = filterType

    override fun hasMessages(): Boolean {
        return filterChecked
    }

    override fun animateResize(pFrom: Int, pTo: Int) {
        val animator = ValueAnimator.ofInt(pFrom, pTo).setDuration(300)
        animator.addUpdateListener(MessageViewResizeListener(this))
        animator.start()
        animator.addListener(MessagesAnimatorListener(this))
    }

    override fun observeAssetAccounts(list: LiveData<List<AssetAccount>>) {
        contentBinding
        if (view != null && isAdded && (!isRemoving || activity != null || !isDetached || !isAdded || view != null)) {
            list.observe(viewLifecycleOwner, ChangeObserver(this, 1))
        }
    }

    override fun showMessage(pUpdateInfoText: String) {
        mMovedStatusTV.visibility = View.VISIBLE
        mMovedStatusTV.text = pUpdateInfoText
    }

    override fun removeItem(pPosition: Int) {
        mNavigationIndex = pPosition
    }

    override fun isSelectionMode(): Boolean {
        mMobileHelper
        // This returns true only when a connection exists. Otherwise it shows a short toast and
        // returns false.
        return if (NetworkUtil.isConnected(hostContext)) {
            true
        } else {
            Toast.makeText(hostContext, "There is no internet connection", Toast.LENGTH_SHORT).show()
            false
        }
    }

    override fun hideProgress() {
        mMessagesRecyclerAdapter.notifyDataSetChanged()
    }

    override fun showProgress() {
        // A null or empty account list leaves both subheadings unchanged.
        if (!mMessageFragmentPresenter.accountList.isNullOrEmpty()) {
            if (!mMessageFragmentPresenter.accountList.contains(mAssetAccount)) {
                if (mMessageFragmentPresenter.accountList.size > 1) {
                    // The stored account is put at the front only when it is missing and the list
                    // already has more than one entry. A single-account list is left as is, so it
                    // keeps its one-account subheading.
                    mMessageFragmentPresenter.accountList.add(0, mAssetAccount)
                }
            }
            // While filters are applied, the count shown is the value last passed to removeItem.
            // Otherwise it is the unread total from the host NavigationActivity.
            val count = if (filtersApplied) {
                mNavigationIndex
            } else {
                (activity as NavigationActivity).countUnreadInteractions()
            }
            // With "All Accounts" selected or only one account, the label is the filter name with
            // a count only for ALL. For example, ALL with 5 gives "All (5)", ALL with 0 gives "All
            // " and UNREAD gives "Unread". Otherwise it becomes "All . Work", falling back to the
            // account number when the title is empty.
            val s: String = if (mMessageFragmentPresenter.accountList[accountNumberPosition].title == "All Accounts" || mMessageFragmentPresenter.accountList.size == 1) {
                if (filterType.name == "ALL") {
                    filterType.name.toLowerCase().capitalize() + " " + (if (count > 0) "($count)" else "")
                } else {
                    filterType.name.toLowerCase().capitalize()
                }
            } else {
                if (mMessageFragmentPresenter.accountList[accountNumberPosition].title == "") {
                    var accountNo = mMessageFragmentPresenter.accountList[accountNumberPosition].accountNo
                    if (accountNo.length > 10) {
                        accountNo = accountNo.substring(accountNo.length % 10)
                    }
                    "${filterType.name.toLowerCase().capitalize()} . $accountNo"
                } else {
                    "${filterType.name.toLowerCase().capitalize()} . ${mMessageFragmentPresenter.accountList[accountNumberPosition].title}"
                }
            }
            filterBinding.filterSubHeading.text = s
            mNavigationToolbar.setToolbarSubHeading(s)
        }
    }

    fun handleBackPress(): Boolean {
        // Back is consumed only while a status change is pending. Returning false lets the host
        // handle it.
        if (hasPendingStatus) {
            clearSelection2()
            return true
        }
        return false
    }

    fun handlePresenceUpdate(intent: Intent?) {
        if (intent != null) {
            try {
                // A missing extra throws here and is caught below, so no part of the presence
                // update is applied.
                val jdo = intent.getParcelableExtra<PresenceJDO>("status_update")!!
                Log.d(logTag, "Presence JDO${ObjectMapper().writeValueAsString(jdo)}")
                // The old status selection is cleared before the new presence is shown.
                clearStatusSelection()
                updatePresenceStatus(jdo)
                // The slide-in plays only when the layout was hidden, so an update while it is
                // visible does not animate again.
                if (mStatusLayout.visibility == View.GONE) {
                    mStatusLayout.visibility = View.VISIBLE
                    mStatusLayout.startAnimation(mSlideInSlow)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // hostContext must be set before the presenter is built, because the presenter receives
        // it. Dependencies are initialised only after construction.
        hostContext = context
        mMessageFragmentPresenter = MessageFragmentPresenterImpl(hostContext, this)
        mMessageFragmentPresenter.initDependencies()
    }

    companion object {
        /**
         * This lives in the companion object, so every instance of this fragment shares it, and
         * the value survives the view being recreated.
         */
        private var filtersApplied = false
    }
}
