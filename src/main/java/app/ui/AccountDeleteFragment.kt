/*
 * Shows the account deletion screen: a greeting built from the stored first name, a delete button
 * that opens a confirm and cancel dialog, and a submit button forwarded to the listener. Its view
 * model is scoped to the host activity, so its LiveData outlives this fragment's view. The
 * fragment observes the task-created and task-exists streams and tells the listener when a
 * deletion task already exists. confirmDeletion asks the view model to check task creation only
 * when a network is connected.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.accountdeletion.factory.AccountDeletionViewModelFactory
import app.helpers.PreferenceHelper
import app.helpers.DialogHelper
import app.ui.binding.AccountDeleteBinding
import app.ui.listeners.DispatchClickListener
import app.ui.listeners.MiscClickListener
import app.ui.listeners.ProfileViewCallbacks
import app.viewmodel.AccountDeletionViewModel

/**
 * Because the listener is lazy, the activity cast runs only on first use, after attach; a host
 * that is not a ProfileViewCallbacks then throws ClassCastException.
 */
class AccountDeleteFragment(listener: ProfileViewCallbacks? = null) : Fragment(),
  View.OnClickListener {
  // When the system recreates the fragment without a listener, the host activity is the listener.
  private val interactionListener by lazy { listener ?: requireActivity() as ProfileViewCallbacks }

  private lateinit var accountDeleteFragmentBinding: AccountDeleteBinding
  private lateinit var mPreferences: SharedPreferences
  private lateinit var mAccountDeletionViewModel: AccountDeletionViewModel
  private lateinit var mContext: Context

  companion object {
    /**
     * Only a true flag triggers onRefresh; false does nothing and null fails the non-null
     * assertion.
     */
    @JvmStatic fun onDeletionConfirmed(fragment: AccountDeleteFragment, shouldRefresh: Boolean?) {
      if (shouldRefresh!!) {
        fragment.interactionListener.onRefresh()
      }
    }

    fun confirmDeletion(dialog: Dialog, fragment: AccountDeleteFragment) {
      // The dialog is dismissed first, so it goes away whether or not the network check lets the
      // request through.
      dialog.dismiss()

      val connectivityManager = fragment.mContext.getSystemService("connectivity")
        as ConnectivityManager

      val networkInfo = connectivityManager.getActiveNetworkInfo()
      // A missing active network and a present but disconnected one both take the toast branch, so
      // the view model is only asked while online.
      if (networkInfo != null && networkInfo.isConnected) {
        fragment.mAccountDeletionViewModel.checkAccountDeletionTaskCreated()
      } else {
        DialogHelper.showToast(fragment.mContext, "There is no internet connection")
      }
    }
  }

  /**
   * Runs after onAttach and onCreateView, so the context, preferences and binding are ready; a
   * missing first_name key greets with an empty name.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    val errorMessage = context?.getString(2131951736).toString()
    interactionListener.showError(errorMessage)
    val firstName = mPreferences.getString("first_name", "")
    accountDeleteFragmentBinding.messageText.text = mContext.resources
      .getString(2131951732, firstName)
    accountDeleteFragmentBinding.deleteButton.setOnClickListener(this)
    accountDeleteFragmentBinding.submitButton.setOnClickListener(this)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    this.mContext = context
    mPreferences = PreferenceHelper(context).getPreferences()
  }

  /**
   * Matches the clicked view against the two bound buttons; any other view is ignored.
   */
  override fun onClick(view: View) {
    when {
      view == accountDeleteFragmentBinding.deleteButton -> {
        val dialog = Dialog(mContext)
        dialog.setContentView(2131558577)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)

        val tvConfirm = dialog.findViewById<TextView>(2131363670)!!
        val tvCancel = dialog.findViewById<TextView>(2131363667)!!

        tvConfirm.setOnClickListener(
          DispatchClickListener(1, dialog, this)
        )
        tvCancel.setOnClickListener(
          MiscClickListener(dialog, 17)
        )
        dialog.show()
      }
      view == accountDeleteFragmentBinding.submitButton -> interactionListener.onSubmitClicked()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    accountDeleteFragmentBinding = AccountDeleteBinding.inflate(
      layoutInflater, container
    )
    val application = requireActivity().application
    mAccountDeletionViewModel = ViewModelProvider(
      requireActivity(),
      AccountDeletionViewModelFactory(application)
    ).get(AccountDeletionViewModel::class.java)

    // viewLifecycleOwner removes both observers when the view is destroyed; they are registered
    // again on the next onCreateView.
    mAccountDeletionViewModel.taskCreatedLiveData
      .observe(viewLifecycleOwner, BooleanObserver(this, 0))
    val existsLiveData = mAccountDeletionViewModel.taskExistsLiveData
    existsLiveData.observe(viewLifecycleOwner, ChangeObserver2({ createdFlag: Any? ->
      val shouldRefresh = createdFlag as Boolean?
      if (shouldRefresh!!) {
        interactionListener.onDeletionTaskExists()
      }
    }, 0))

    return accountDeleteFragmentBinding.getRoot()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // LiveData hands its last value to each new observer, and this activity-scoped view model
    // keeps it, so resetting to false stops a recreated view from reporting the existing task
    // again.
    mAccountDeletionViewModel.taskExistsLiveData.setValue(false)
  }
}
