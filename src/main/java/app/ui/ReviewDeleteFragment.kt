/*
 * Collects a reason for deleting the account and hands it to a ProfileViewCallbacks listener.
 * onCreateView inflates the binding and gets an activity-scoped ReviewAccountDeletionViewModel.
 * When a network is connected, it shows a loading dialog and asks the view model for reasons, and
 * the observer then fills the four option views. Option clicks and the free-text field write into
 * reason, and the back button runs submitDeletion, which checks the reason before passing it on.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.accountdeletion.factory.ReviewAccountDeletionViewModelFactory
import app.helpers.DialogHelper
import app.ui.binding.FragmentReviewDeleteBinding
import app.ui.listeners.ProfileViewCallbacks
import app.viewmodel.ReviewAccountDeletionViewModel
import com.dalsanix.anywhereworks.R

class ReviewDeleteFragment(listener: ProfileViewCallbacks? = null): Fragment() {
  // When the system recreates the fragment without a listener, the host activity is the listener.
  private val fragmentInteractionListener by lazy { listener ?: requireActivity() as ProfileViewCallbacks }
  /**
   * Holds the latest choice: an option click or an edit in the text field overwrites it, so
   * whichever happened last wins.
   */
  private var reason: String = ""
  private lateinit var reviewBinding: FragmentReviewDeleteBinding
  private lateinit var reviewViewModel: ReviewAccountDeletionViewModel
  /**
   * Set only when a network was found, hence the isInitialized checks before it is dismissed.
   */
  private lateinit var progressDialog: Dialog

  /**
   * Runs after onCreateView, so reviewBinding is already inflated when the click listener is
   * attached.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    reviewBinding.apply {
      backButton.setOnClickListener { submitDeletion() }
    }
  }

  /** Only a reason of at least three characters is passed on. */
  fun submitDeletion() {
    // Example: "  ab " trims to "ab", which has length 2, so the toast is shown; "Other" has
    // length 5 and is passed on untrimmed.
    if (reason.trim().isNotEmpty() && reason.trim().length >= 3) {
      fragmentInteractionListener.onTextChanged(reason)
    } else {
      DialogHelper.showToast(context, "Please enter a valid reason to continue delete account")
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    reviewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_review_delete, container, false)
    val factory = ReviewAccountDeletionViewModelFactory(requireActivity().application)
    // Scoping to the activity gives every fragment of that activity the same view model instance.
    reviewViewModel = ViewModelProvider(requireActivity(), factory).get(ReviewAccountDeletionViewModel::class.java)
    val connectivityManager= requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    if (networkInfo == null || !networkInfo.isConnected) {
      DialogHelper.showToast(context, "There is no internet connection")
    }
    else
    {
      progressDialog = DialogHelper.showMessageDialog(context, "Loading reason.")
      reviewViewModel.fetchAccountDeletionReasons()
    }
    reviewBinding.OtherReasonEdt.addTextChangedListener(object: TextWatcher {
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
      override fun afterTextChanged(p0: Editable?) {
        reason = p0.toString()
      }
    })
    reviewBinding.option0.setOnClickListener {
      reviewBinding.OtherReasonEdt.visibility = View.GONE
      reason = reviewBinding.option0.text.toString()
    }
    reviewBinding.option1.setOnClickListener {
      reviewBinding.OtherReasonEdt.visibility = View.GONE
      reason = reviewBinding.option1.text.toString()
    }
    reviewBinding.option2.setOnClickListener {
      reviewBinding.OtherReasonEdt.visibility = View.GONE
      reason = reviewBinding.option2.text.toString()
    }
    // The fourth option only reveals the text field; reason comes from what is typed there and
    // keeps its previous value until then.
    reviewBinding.option3.setOnClickListener {
      reviewBinding.OtherReasonEdt.visibility = View.VISIBLE
    }
    reviewViewModel.reasons.observe(viewLifecycleOwner) {
      // A non-empty list must hold at least four entries, one for each option view; an empty list
      // only closes the dialog and leaves the options unchanged.
      if (it.isNotEmpty()){
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        reviewBinding.option0.visibility = View.VISIBLE
        reviewBinding.option1.visibility = View.VISIBLE
        reviewBinding.option2.visibility = View.VISIBLE
        reviewBinding.option3.visibility = View.VISIBLE
        reviewBinding.option0.text = it[0]
        reviewBinding.option1.text = it[1]
        reviewBinding.option2.text = it[2]
        reviewBinding.option3.text = it[3]
      }
      else
        if (::progressDialog.isInitialized) progressDialog.dismiss()

    }
    return reviewBinding.root
  }




}
