/*
 * Shows the account-deletion help screen. Counts and flags from HelpAccountDeleteViewModel set the
 * visibility and text of the count rows. Taps on the help link or action button lead to listener
 * callbacks or a deletion-task check. onCreateView binds the layout, gets the activity-scoped view
 * model, starts fetchAccountMetrics and attaches observers to its LiveData. The companion helpers
 * take the fragment as a parameter and use its private binding, view model and listener, so they
 * work only after onCreateView has set those fields.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.accountdeletion.factory.HelpAccountDeleteViewModelFactory
import app.helpers.DialogHelper
import app.helpers.NetworkUtil
import app.helpers.SpannableTextHelper
import app.reminder.sheet.ObserverRouter
import app.ui.binding.FragmentHelpDeleteBinding
import app.ui.listeners.ProfileViewCallbacks
import app.ui.listeners.SwitchObserver
import app.viewmodel.HelpAccountDeleteViewModel
import com.dalsanix.anywhereworks.activity.ViewClickDispatcher
import layout.LayoutUtils

/**
 * The listener comes in through the constructor (or is the host activity) and is reached by the
 * static helpers below through the fragment.
 */
class HelpAccountDeletionFragment(listener: ProfileViewCallbacks? = null) : Fragment(){
    // When the system recreates the fragment without a listener, the host activity is the listener.
    private val fragmentInteractionListener by lazy { listener ?: requireActivity() as ProfileViewCallbacks }

    /**
     * Set in onCreateView; a companion helper that runs earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentHelpDeleteBinding: FragmentHelpDeleteBinding
    private lateinit var mMobileHelper: NetworkUtil
    private lateinit var mHelpAccountDeletionViewModel : HelpAccountDeleteViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentHelpDeleteBinding = FragmentHelpDeleteBinding.inflate(layoutInflater, container)
        mMobileHelper= NetworkUtil()
        val factory = requireActivity().application.let { HelpAccountDeleteViewModelFactory(it) }
        // The view model is kept in the activity's store, so the same instance and its LiveData
        // values outlive this fragment's view and are shared with any other caller using that
        // store.
        mHelpAccountDeletionViewModel= ViewModelProvider(requireActivity(),factory).get(HelpAccountDeleteViewModel::class.java)
        // The fetch starts before the observers attach. That is harmless: LiveData hands its
        // latest value to an observer when it becomes active, so a result set in between still
        // arrives.
        mHelpAccountDeletionViewModel.fetchAccountMetrics()
        // Observers are bound to viewLifecycleOwner, so they are removed with the view and added
        // again on each onCreateView without piling up.
        mHelpAccountDeletionViewModel.chatCount.observe(viewLifecycleOwner, ChangeObserver(this, 0))
        mHelpAccountDeletionViewModel.contactCount.observe(viewLifecycleOwner, ObserverRouter(this, 1))
        mHelpAccountDeletionViewModel.streamCount.observe(viewLifecycleOwner, SwitchObserver(this, 1))
        mHelpAccountDeletionViewModel.taskFlag.observe(viewLifecycleOwner, BooleanObserver(this, 1))
        mHelpAccountDeletionViewModel.taskCreated.observe(viewLifecycleOwner, ChangeObserver2(this, 1))
       return fragmentHelpDeleteBinding.root
    }

    /**
     * Makes "Ask for help" inside the help text clickable and opens the help dialog from it.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val myTextView: TextView = fragmentHelpDeleteBinding.tvHelpText
        val fullText = myTextView.text
        SpannableTextHelper().apply {
            setFullText(fullText.toString())
            setLinkTexts("Ask for help")
            // The span on "Ask for help" goes to HelpDialogController, whose showHelpDialog builds
            // and shows the ask-for-help dialog for this fragment.
            addClickSpans(HelpDialogController(this@HelpAccountDeletionFragment))
            setColors(*intArrayOf(this@HelpAccountDeletionFragment.context?.let { LayoutUtils.getColor(it) }!!))
            setTextView(fragmentHelpDeleteBinding.tvHelpText)
            apply()
        }
        fragmentHelpDeleteBinding.actionButton?.setOnClickListener(ViewClickDispatcher(this,22))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model outlives this fragment, so taskCreated is reset here; a stale true would
        // otherwise reach the taskCreated observer of the next instance as soon as it attaches.
        mHelpAccountDeletionViewModel.taskCreated.value=false
    }

    companion object {
    /**
     * Shared threshold for the count rows: a count above 0 shows its row, while 0 or a negative
     * count hides it.
     */
    const val defaultValue=0

    @JvmStatic
    fun onStaffFlagChanged(fragment: HelpAccountDeletionFragment,b: Boolean) {
        // Only a true value calls the listener; false does nothing.
        if(b)fragment.fragmentInteractionListener.onReset()
    }

    @JvmStatic
    fun onCollabsFlagChanged(fragment: HelpAccountDeletionFragment,b: Boolean) {
        if(b)fragment.fragmentInteractionListener.onRefresh()
    }

    @JvmStatic
    fun updateCollabCount(fragment: HelpAccountDeletionFragment,count:Long) {
        // For example, a count of 3 shows the row as "You have 3 collabs", and 0 sets it GONE so
        // it takes no layout space.
        if(count>defaultValue) {
            fragment.fragmentHelpDeleteBinding.tvCollabsCount.visibility=View.VISIBLE
            fragment.fragmentHelpDeleteBinding.tvCollabsCount.text= "You have $count collabs"
        }else{
            fragment.fragmentHelpDeleteBinding.tvCollabsCount.visibility=View.GONE
        }
    }

    @JvmStatic
    fun updateStaffCount(fragment: HelpAccountDeletionFragment,count:Long) {
        if(count>defaultValue) {
            fragment.fragmentHelpDeleteBinding.tvStaffsCount.visibility=View.VISIBLE
            fragment.fragmentHelpDeleteBinding.tvStaffsCount.text= "You have $count staffs"
        }else{
            fragment.fragmentHelpDeleteBinding.tvStaffsCount.visibility=View.GONE
        }
    }

    @JvmStatic
    fun updateChatCount(fragment: HelpAccountDeletionFragment,count:Long) {
        if(count>defaultValue) {
            fragment.fragmentHelpDeleteBinding.tvChatsCount.visibility=View.VISIBLE
            fragment.fragmentHelpDeleteBinding.tvChatsCount.text= "You have $count chats"
        }else{
            fragment.fragmentHelpDeleteBinding.tvChatsCount.visibility=View.GONE
        }
    }

    /** Notifies the listener when online, otherwise shows a no-connection message. */
    @JvmStatic
    fun onAskForHelpClicked(fragment: HelpAccountDeletionFragment) {
        // Connectivity is checked through NetworkUtil here, while onDeleteConfirmed queries
        // ConnectivityManager directly.
        val result=NetworkUtil.isNetworkAvailable(fragment.context)
        if(result){
            fragment.fragmentInteractionListener.onCancel()
        }
        else{
            DialogHelper.showToast(fragment.context, "There is no internet connection")
        }
    }

    /** Hides the dialog and, when online, asks the view model to check the deletion task. */
    @JvmStatic
    fun onDeleteConfirmed(dialog: Dialog,fragment: HelpAccountDeletionFragment) {
        // hide only takes the dialog out of view; the Dialog object is not dismissed.
        dialog.hide()
        val connectivityManager = fragment.context!!
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null networkInfo means there is no active network, and it takes the toast branch in
        // the same way as a network that is not connected.
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            fragment.mHelpAccountDeletionViewModel.checkAccountDeletionTaskCreated()
        } else {
            DialogHelper.showToast(fragment.context, "There is no internet connection")
        }
    }

}

}
