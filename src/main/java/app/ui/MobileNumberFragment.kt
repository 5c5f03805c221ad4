/*
 * Collects a mobile number and dial code inside PhoneNumberVerificationActivity and serves as the
 * InviteView for MobileNoPresenter. onAttach stores the context, falls back to a default country
 * when setCountry was not called first, and creates the presenter. onCreateView binds the views,
 * fills in the dial code and flag, and wires the click listeners. submitNumberOnce validates the
 * trimmed number and code with the presenter before sending an OTP, and showInviteDialog hands
 * those values on to the activity's OTP screen. The host must be PhoneNumberVerificationActivity,
 * since several paths cast the activity or context to it.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.helpers.CommonHelper
import app.helpers.Country
import app.presenter.MobileNoPresenter
import app.ui.listeners.ActivityClickListener
import app.ui.listeners.DispatchClickListener
import app.ui.listeners.MiscClickListener
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import contracts.InviteView
import kotlin.jvm.internal.Ref

class MobileNumberFragment : Fragment(), InviteView {

  private val TAG = "MobileNumberFragmentNew"

  /**
   * Read only in onAttach and onCreateView, so setCountry must be called before the view is
   * created for the chosen code and flag to show.
   */
  private var country: Country? = null

  private lateinit var mMobilePresenter: MobileNoPresenter

  private lateinit var mNextButton: AppCompatButton

  private lateinit var mPhoneET: LatoEditText

  private lateinit var mCountryCodeTV: LatoTextView

  private lateinit var mCountryCodeIV: AppCompatImageView

  private lateinit var mBackButton: AppCompatImageView

  private lateinit var mContext: Context

  /**
   * Stored by setDialog and returned by getDialog2 for the InviteView contract.
   */
  private var dialog: Dialog? = null

  companion object {

    /**
     * Hides the keyboard before switching the activity to country selection;
     * returnToVerificationStep takes the same two steps.
     */
    fun returnToVerification(fragment: MobileNumberFragment) {
      fragment.hideKeyboard()
      (fragment.getActivity() as PhoneNumberVerificationActivity)
        .showCountrySelection()
    }

    // Ignores repeated taps until the flag is cleared again after the delay
    fun submitNumberOnce(isButtonClicked : Ref.BooleanRef, fragment: MobileNumberFragment) {
        if (!isButtonClicked.element) {
            isButtonClicked.element = true
            val presenter = fragment.mMobilePresenter
            val phoneText = fragment.mPhoneET.text.toString().trim()
            val countryCodeText = fragment.mCountryCodeTV.text.toString().trim()

            // The flag is set before validation, so a rejected number also locks further taps
            // until the delayed task runs.
            if (presenter.isValidMobileNumber(phoneText, countryCodeText)) {
                presenter.sendOtp(phoneText, countryCodeText)
            }
            Handler().postDelayed(
                androidx.room.DeferredTask(isButtonClicked, 4),
                1200L // 1200ms delay
            )
        }
    }

    fun returnToVerificationStep(fragment: MobileNumberFragment) {
      fragment.hideKeyboard()
      (fragment.getActivity() as PhoneNumberVerificationActivity)
        .showCountrySelection()
    }

    /**
     * Acts only while the phone field has focus, which onCreateView gives it: it hides the
     * keyboard, pops the activity's back stack, then calls navigateOnFinish.
     */
    fun popBackIfFocused(fragment: MobileNumberFragment) {
      val phoneEditText = fragment.mPhoneET
      if (phoneEditText.hasFocus()) {
        fragment.hideKeyboard()
        (fragment.getActivity() as PhoneNumberVerificationActivity)
          .getFragmentManager()
          .popBackStack()
        (fragment.getActivity() as PhoneNumberVerificationActivity)
          .navigateOnFinish()
      }
    }
  }

  /**
   * The cast requires mContext, set in onAttach, to be the activity itself.
   */
  private fun hideKeyboard() {
    CommonHelper.hideKeyboard(mContext as PhoneNumberVerificationActivity)
  }

  /**
   * Passes false to the default implementation, whatever shouldFinish holds.
   */
  override fun dismissDialogAndFinish(
    pContext: Context,
    shouldFinish: Boolean
  ) {
    super.dismissDialogAndFinish(
      pContext,
      false
    )
  }

  override fun showToast(
    pContext: Context,
    pToastValue: String
  ) {
    super.showToast(
      pContext,
      pToastValue
    )
  }

  /**
   * The activity takes the values in a different order from this method's parameters: country
   * name, dial code, number, then token.
   */
  override fun showInviteDialog(
    token: String?,
    countryName: String?,
    pMobileNo: String,
    pCountryCode: String
  ) {
    (getActivity() as PhoneNumberVerificationActivity).showOtpFragment(
      countryName,
      pCountryCode,
      pMobileNo,
      token
    )
  }

  fun setCountry(pCountry: Country) {
    this.country = pCountry
  }

  // Not supported on this screen
  override fun showConfirmDialog(context: Context) {
    throw NullPointerException()
  }

  override fun getDialog2() = dialog

  override fun onAttach(context: Context) {
    super.onAttach(context)
    this.mContext = context

    Log.d(TAG, context.toString())

    if (country == null) {
      country = Country.getDefault(this.mContext)
    }

    (mContext.getSystemService("input_method") as InputMethodManager)
      .toggleSoftInput(2, 0)

    Log.d(TAG, getActivity().toString())

    val currentFocusView = getActivity()?.getCurrentFocus()

    Log.d(TAG, currentFocusView.toString())

    // Created at attach, so the presenter exists before any view callback, and this fragment is
    // passed in as its InviteView.
    this.mMobilePresenter = MobileNoPresenter(
      this.mContext as PhoneNumberVerificationActivity,
      this
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    val phoneNumberView = inflater.inflate(
      2131558616,
      container,
      false
    )

    // Each lookup is asserted non-null, so a layout without any of these ids throws while the view
    // is created.
    val phoneEditText = phoneNumberView.findViewById<LatoEditText>(2131363155)!!
    this.mPhoneET = phoneEditText

    val countryCodeImage = phoneNumberView.findViewById<AppCompatImageView>(2131362400)!!
    this.mCountryCodeIV = countryCodeImage

    val countryCodeText = phoneNumberView.findViewById<LatoTextView>(2131362399)!!
    this.mCountryCodeTV = countryCodeText

    val nextButton = phoneNumberView.findViewById<AppCompatButton>(2131363047)!!
    this.mNextButton = nextButton

    val backButton = phoneNumberView.findViewById<AppCompatImageView>(2131362210)!!
    this.mBackButton = backButton

    val infoText = phoneNumberView.findViewById<LatoTextView>(2131362788)!!

    val builtPhoneText = StringBuilder("To enable the phone feature in ")
    builtPhoneText.append(
      mContext.getResources()
        .getString(2131951689)
    )
    builtPhoneText.append(" \n app. Please register your mobile phone number")
    infoText.setText(builtPhoneText.toString())

    phoneEditText!!.requestFocus()
    phoneEditText.setSelection(
      phoneEditText.getText().toString().length
    )

    // Without a country, the dial code and flag keep whatever the layout sets.
    if (country != null) {
      countryCodeText!!.setText(country!!.getDialCode())
      countryCodeImage!!.setImageResource(country!!.getFlagResource())
    }

    countryCodeImage!!.setOnClickListener(
      ActivityClickListener(
        this,
        14
      )
    )

    countryCodeText!!.setOnClickListener(
      ClickDispatcher(
        this,
        3
      )
    )

    // A new flag is made for each created view, so the tap lock starts cleared each time the view
    // is rebuilt.
    val submitInvoked = Ref.BooleanRef()
    nextButton.setOnClickListener(
      DispatchClickListener(
        2,
        submitInvoked,
        this
      )
    )

    backButton.setOnClickListener(
      MiscClickListener(
        this,
        19
      )
    )

    return phoneNumberView
  }

  override fun createProgressDialog(
    pContext: Context,
    message: String?
  ) = super.createProgressDialog(
    pContext,
    message
  )

  override fun setDialog(dialog: Dialog?) {
    this.dialog = dialog
  }
}
