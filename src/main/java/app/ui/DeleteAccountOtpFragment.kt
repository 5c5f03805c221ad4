/*
 * Collects a six-character one-time code across six single-character boxes and sends it for
 * checking; once the code is accepted, it asks the view model to inactivate the account with the
 * stored reason, then logs out and opens the login screen. onCreateView inflates the binding,
 * takes the activity-scoped PasswordDeleteViewModel, requests a code when a network is connected,
 * and routes otpVerifiedState to onOtpVerificationResult and inactivatedState to
 * onAccountDeletionResult. The verify button goes through validateOtp before verifyOtp, and
 * progressDialog, created on that click, is shared by both result callbacks. Text watchers and
 * per-box key listeners move focus between boxes and tint the separator views, coordinating
 * through the keyInputPending and backspaceHeld flags, which all six listeners share.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.accountdeletion.factory.PasswordDeleteViewModelFactory
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.NetworkUtil
import app.ui.binding.FragmentPasswordDelAccBinding
import app.ui.listeners.ProfileViewCallbacks
import app.viewmodel.PasswordDeleteViewModel
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.AWLoginActivityNew
import com.dalsanix.anywhereworks.activity.AccountAccessMainActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText

/**
 * The constructor's pReasonToDeleteAccount parameter is read only by the init block below; every
 * later read goes through the same-named property, which looks the value up in the arguments
 * bundle.
 */
class DeleteAccountOtpFragment(fragmentInteractionListener: ProfileViewCallbacks? = null,
                               pReasonToDeleteAccount:String = ""):Fragment() {
    // The reason is kept in the arguments, which the system hands back when it recreates the fragment.
    init { arguments = Bundle().apply { putString("reason_to_delete_account", pReasonToDeleteAccount) } }
    /**
     * This is a getter, so the value is looked up on each access. requireArguments throws when the
     * fragment has no arguments, but the init block always sets them. The default of an empty
     * string covers a bundle that lacks the key.
     */
    private val pReasonToDeleteAccount get() = requireArguments().getString("reason_to_delete_account", "")
    /***
     *access the binding variable of otp fragment
     */
    private lateinit var otpFragmentBinding: FragmentPasswordDelAccBinding

    private val networkChecker = NetworkUtil()

    /**
     * Created by onVerifyButtonClicked just before verifyOtp. While it is null, the success branch
     * of onOtpVerificationResult and both failure branches do nothing. The success branch of
     * onAccountDeletionResult does not depend on it.
     */
    private var progressDialog: Dialog? = null

    /**
     * After the first key-up backspace that boxes one to five handle themselves, this is set to
     * true. From then on, their key-up delete branches return false and leave the event to default
     * handling. Box six sets it on key-down.
     */
    private var backspaceHeld = false
    /**
     * Set to true when a key listener writes a digit into an empty box itself, and to false when a
     * box already holds a digit and focus only moves on. In boxes two to five, a key-up on an
     * empty box with this flag true passes the event on instead of writing a second digit.
     */
    private var keyInputPending = false
    // password delete view model
    private lateinit var passwordDeleteViewModel:PasswordDeleteViewModel

    /**
     * A true result while a progress dialog exists calls inActivateAccount with the delete reason and leaves it open. A
     * false result dismisses the dialog, and the toast appears only if a dialog exists.
     */
    fun onOtpVerificationResult(result:Boolean){

        // Both conditions are needed. A verified result that arrives without a dialog from this
        // screen's own request falls through to the else branch, and with no dialog that branch
        // does nothing.
        if (result && progressDialog != null){
            passwordDeleteViewModel.inActivateAccount(pReasonToDeleteAccount)
            DialogHelper.showToast(context,"OTP verified successfully")
        }else{
            // The local copy lets the null check and the dismiss use the same reference. The field
            // keeps its value after dismissal, so a later true result still passes the check
            // above.
            val dialog = progressDialog
            if (dialog != null) {
                dialog.dismiss()
                DialogHelper.showToast(context,"Please enter valid OTP")
            }
        }
    }
    /**
     * A true result clears stored data through CommonHelper.logoutAndClearData and replaces the
     * task with the login screen. A false result dismisses and drops the dialog and shows a toast.
     * The true branch runs even when progressDialog is null.
     */
    fun onAccountDeletionResult(result:Boolean){
        if (result){

            progressDialog?.dismiss()
            CommonHelper.logoutAndClearData(requireContext())
            val intent = Intent(requireContext(), AWLoginActivityNew::class.java)
            (requireContext() as Activity).finishAffinity()
            (requireContext() as Activity).startActivity(intent)
            (requireContext() as Activity).overridePendingTransition(R.anim.slide_in_right_anim,
                R.anim.slide_out_right_anim)
        }else{
            val dialog = progressDialog
            if (dialog != null) {
                dialog.dismiss()
                // Clearing the field means a repeated false result, or a replay of it, shows no
                // second toast.
                progressDialog = null
                DialogHelper.showToast(context,"Something went wrong")
            }
        }
    }

    /**
     * Runs only when validateOtp passes and NetworkUtil.isConnected reports a connection. The six
     * boxes are joined in order into one string, so boxes holding 1, 2, 3, 4, 5, 6 send "123456".
     */
    private fun onVerifyButtonClicked(){
        if (validateOtp()){
            if (NetworkUtil.isConnected(requireContext())){
                // Assigned before verifyOtp because onOtpVerificationResult ignores results while
                // this field is null. The dialog stays open until one of the result callbacks
                // dismisses it.
                progressDialog=DialogHelper.showMessageDialog(requireContext(),
                    "Processing...")
                //verifies the typed otp
                passwordDeleteViewModel.verifyOtp(
                    otpFragmentBinding.OtpEdt1.text.toString() +
                            otpFragmentBinding.OtpEdt2.text.toString() +
                            otpFragmentBinding.OtpEdt3.text.toString() +
                            otpFragmentBinding.OtpEdt4.text.toString() +
                            otpFragmentBinding.OtpEdt5.text.toString() +
                            otpFragmentBinding.OtpEdt6.text.toString())
            }else{
                // When there is no connection, no dialog is created and no request is sent. The
                // typed code stays in the boxes, so the user can press verify again.
                DialogHelper.showToast(context, "There is no internet connection")
            }
        }
    }

    // checks that every box holds one digit, otherwise moves the focus to the first incomplete box
    private fun validateOtp(): Boolean {
        // The test is on length only, so each box must hold exactly one character. An empty box or
        // a box with two characters both fail, and any single character passes, digit or not.
        if (getTextLength(otpFragmentBinding.OtpEdt1) == 1 &&
            getTextLength(otpFragmentBinding.OtpEdt2) == 1 &&
            getTextLength(otpFragmentBinding.OtpEdt3) == 1 &&
            getTextLength(otpFragmentBinding.OtpEdt4) == 1 &&
            getTextLength(otpFragmentBinding.OtpEdt5) == 1 &&
            getTextLength(otpFragmentBinding.OtpEdt6) == 1
        ) {
            return true
        }
        // The toast is shown once. Then only the first incomplete box, checked from one to six,
        // gets focus. For example, if boxes one to three are filled and box four is empty, OtpEdt4
        // is focused, OtpView4 is tinted and the cursor is placed at 0.
        DialogHelper.showToast(context, "Please enter valid OTP")
        if (getTextLength(otpFragmentBinding.OtpEdt1) != 1) {
            otpFragmentBinding.OtpEdt1.requestFocus()
            // setSelection with the text length puts the cursor at the end. A box holding "12"
            // gets its cursor at 2.
            otpFragmentBinding.OtpEdt1.setSelection(getTextLength(otpFragmentBinding.OtpEdt1))
        } else if (getTextLength(otpFragmentBinding.OtpEdt2) != 1) {
            otpFragmentBinding.OtpEdt2.requestFocus()
            // Boxes two to six also tint the separator view of the same number when they are the
            // first incomplete box. Box one has no such view.
            otpFragmentBinding.OtpView2.setHighlighted()
            otpFragmentBinding.OtpEdt2.setSelection(getTextLength(otpFragmentBinding.OtpEdt2))
        } else if (getTextLength(otpFragmentBinding.OtpEdt3) != 1) {
            otpFragmentBinding.OtpView3.setHighlighted()
            otpFragmentBinding.OtpEdt3.requestFocus()
            otpFragmentBinding.OtpEdt3.setSelection(getTextLength(otpFragmentBinding.OtpEdt3))
        } else if (getTextLength(otpFragmentBinding.OtpEdt4) != 1) {
            otpFragmentBinding.OtpView4.setHighlighted()
            otpFragmentBinding.OtpEdt4.requestFocus()
            otpFragmentBinding.OtpEdt4.setSelection(getTextLength(otpFragmentBinding.OtpEdt4))
        } else if (getTextLength(otpFragmentBinding.OtpEdt5) != 1) {
            otpFragmentBinding.OtpView5.setHighlighted()
            otpFragmentBinding.OtpEdt5.requestFocus()
            otpFragmentBinding.OtpEdt5.setSelection(getTextLength(otpFragmentBinding.OtpEdt5))
        } else if (getTextLength(otpFragmentBinding.OtpEdt6) != 1) {
            otpFragmentBinding.OtpView6.setHighlighted()
            otpFragmentBinding.OtpEdt6.requestFocus()
            otpFragmentBinding.OtpEdt6.setSelection(getTextLength(otpFragmentBinding.OtpEdt6))
        }
        return false
    }

    /**
     * Empties every box, resets the tint on views two to six, hides the keyboard and pops the top
     * back-stack entry. The key listeners call it on a BACK key-down. Both casts require the host
     * to be AccountAccessMainActivity, or a ClassCastException is thrown.
     */
    fun clearAllOtpFields(){
        // Each setText fires that box's text watcher. Emptying box two makes its watcher request
        // focus on box one, while the other watchers do nothing on an empty box.
        otpFragmentBinding.OtpEdt1.setText("")
        otpFragmentBinding.OtpEdt2.setText("")
        otpFragmentBinding.OtpEdt3.setText("")
        otpFragmentBinding.OtpEdt4.setText("")
        otpFragmentBinding.OtpEdt5.setText("")
        otpFragmentBinding.OtpEdt6.setText("")
        otpFragmentBinding.OtpView6.clearHighlight()
        otpFragmentBinding.OtpView5.clearHighlight()
        otpFragmentBinding.OtpView4.clearHighlight()
        otpFragmentBinding.OtpView3.clearHighlight()
        otpFragmentBinding.OtpView2.clearHighlight()
        CommonHelper.hideKeyboard(context as AccountAccessMainActivity)
        (context as AccountAccessMainActivity).supportFragmentManager.popBackStack()

    }

    //function to highlight otp view when next text box is selected
    private fun View.setHighlighted(){

        // Uses the same thickBorder colour that onCreateView puts on otpContainer. requireActivity
        // throws if the fragment is not attached.
        setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.thickBorder))
    }
    //function to clear already highlighted selected text box
    private fun View.clearHighlight(){
        setBackgroundColor(ContextCompat.getColor(requireActivity(),R.color.appBackgroundColor))
    }

    /**
     * Both branches give the box focus. Only a box that already holds one character also gets its
     * cursor moved after that character, so a box holding "7" ends with its cursor at 1.
     */
    private fun LatoEditText.focusAndSelectEnd(){
        if (getTextLength(this)==1){
            requestFocus()
            setSelection(getTextLength(this))
        }else{
            requestFocus()
        }
    }

    // maps a digit key code to the digit it types
    private fun getKeyCodeOf(keyCode: Int): String {
        // Only the ten digit key codes map to text. Any other key, such as a letter or ENTER,
        // gives "", so a listener that writes this result leaves the box empty. For example,
        // KEYCODE_5 gives "5" and KEYCODE_A gives "".
        return when (keyCode) {
            KeyEvent.KEYCODE_0 -> "0"
            KeyEvent.KEYCODE_1 -> "1"
            KeyEvent.KEYCODE_2 -> "2"
            KeyEvent.KEYCODE_3 -> "3"
            KeyEvent.KEYCODE_4 -> "4"
            KeyEvent.KEYCODE_5 -> "5"
            KeyEvent.KEYCODE_6 -> "6"
            KeyEvent.KEYCODE_7 -> "7"
            KeyEvent.KEYCODE_8 -> "8"
            KeyEvent.KEYCODE_9 -> "9"
            else -> ""
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        //binding the otp fragment variable to root variable
        otpFragmentBinding=DataBindingUtil.inflate(inflater, R.layout.fragment_password_del_acc,container,false)
        // The view model is scoped to the activity, so it outlives this fragment's view. A
        // LiveData that already holds a value hands it to a new observer at once, which is one
        // reason onOtpVerificationResult checks progressDialog.
        passwordDeleteViewModel = ViewModelProvider(
            requireActivity(),
            PasswordDeleteViewModelFactory(
                requireActivity().application
            )
        )[PasswordDeleteViewModel::class.java]
        // The container gets the same colour that setHighlighted applies to the separator views.
        otpFragmentBinding.otpContainer.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.thickBorder))
        //api to generate otp ,if connection available
        val activeNetworkInfo = (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo
        // With no active connected network, no code is requested and nothing is shown. The verify
        // button checks the connection again on its own.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected){
            passwordDeleteViewModel.generateOtp()
        }

        // The observer body is empty, so changes to otpSentState have no effect on this screen.
        passwordDeleteViewModel.otpSentState.observe(viewLifecycleOwner, Observer { })

        //submits the entered otp
        otpFragmentBinding.verifyButton.setOnClickListener { onVerifyButtonClicked() }


        //calls on otp verify callback
        passwordDeleteViewModel.otpVerifiedState.observe(viewLifecycleOwner, Observer { onOtpVerificationResult(it) })
        //calls onaccountdeletion result callback
        passwordDeleteViewModel.inactivatedState.observe(viewLifecycleOwner, Observer { onAccountDeletionResult(it) })
        //focusable texts
        otpFragmentBinding.OtpEdt1.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Text watchers run after every change to a box. This includes setText calls from the
            // key listeners and clearAllOtpFields, and typing from software keyboards, which
            // usually deliver text without key events. A full box one only moves focus, because
            // box one has no separator view to tint.
            override fun afterTextChanged(s: Editable?) {
                if (getTextLength(otpFragmentBinding.OtpEdt1) == 1)
                    otpFragmentBinding.OtpEdt2.requestFocus()
            }

        })

        otpFragmentBinding.OtpEdt2.addTextChangedListener( object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Box two is the only watcher that also moves focus back, to box one, when its text
            // becomes empty. For the other boxes, stepping back is handled by the key listeners.
            override fun afterTextChanged(s: Editable?) {
                if (getTextLength(otpFragmentBinding.OtpEdt2) == 1){
                    otpFragmentBinding.OtpView2 .setHighlighted()
                    otpFragmentBinding.OtpEdt3.requestFocus()
                }else {
                    if (getTextLength(otpFragmentBinding.OtpEdt2) == 0){
                        otpFragmentBinding.OtpEdt1.requestFocus()
                    }
                }
            }

        })

        otpFragmentBinding.OtpEdt3.addTextChangedListener( object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Boxes three to five follow the same rule. One character tints the separator of
                // the same number and focuses the next box, and any other length does nothing.
                if (getTextLength(otpFragmentBinding.OtpEdt3) == 1) {
                    otpFragmentBinding.OtpView3 .setHighlighted()
                    otpFragmentBinding.OtpEdt4.requestFocus()
                }
            }

        })

        otpFragmentBinding.OtpEdt4.addTextChangedListener( object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (getTextLength(otpFragmentBinding.OtpEdt4) == 1) {
                    otpFragmentBinding.OtpView4 .setHighlighted()
                    otpFragmentBinding.OtpEdt5.requestFocus()
                }
            }

        })

        otpFragmentBinding.OtpEdt5.addTextChangedListener( object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (getTextLength(otpFragmentBinding.OtpEdt5) == 1) {
                    otpFragmentBinding.OtpView5 .setHighlighted()
                    otpFragmentBinding.OtpEdt6.requestFocus()
                }
            }

        })

        otpFragmentBinding.OtpEdt6.addTextChangedListener( object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The last box has no next box, so when it is full the keyboard is hidden instead
                // of moving focus.
                if (getTextLength(otpFragmentBinding.OtpEdt6) == 1) {
                    otpFragmentBinding.OtpView6 .setHighlighted()
                    CommonHelper.hideKeyboard(activity)
                }
            }

        })
        otpFragmentBinding.OtpEdt6.setOnEditorActionListener(object:TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // DONE on the last box only validates. On success it hides the keyboard but does
                // not call verifyOtp, and on failure validateOtp has already moved focus. DONE is
                // consumed either way, and other actions return false so default handling
                // continues.
                if (actionId== EditorInfo.IME_ACTION_DONE){
                    if (validateOtp())
                        CommonHelper.hideKeyboard(activity)

                    return true
                }
                return false
            }

        })

        // Both key-down and key-up events of hardware keys reach this lambda. Returning true
        // consumes the event, so the EditText does not insert the character itself, and the
        // listener writes the digit with setText(getKeyCodeOf(keyCode)) instead.
        otpFragmentBinding.OtpEdt1.setOnKeyListener { _, keyCode, event ->
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            // Box one has no previous box, so DEL only clears it and keeps focus
                            // here.
                            otpFragmentBinding.OtpEdt1.setText("")
                            otpFragmentBinding.OtpEdt1.requestFocus()
                            true
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        // Consuming BACK stops the activity's own back handling from also running
                        // after clearAllOtpFields pops the back stack.
                        KeyEvent.KEYCODE_BACK->{
                            clearAllOtpFields()
                            true
                        }
                        else -> {
                            // A box that is already full is not overwritten. If box one holds "4"
                            // and "9" is pressed, box one keeps "4", focus moves to box two, and
                            // keyInputPending is set to false because nothing was written.
                            if (getTextLength(otpFragmentBinding.OtpEdt1)==1){
                                keyInputPending = false
                                otpFragmentBinding.OtpEdt2.focusAndSelectEnd()
                                otpFragmentBinding.OtpView2.setHighlighted()
                                return@setOnKeyListener true
                            }
                            // For a non-digit key this writes "", yet focus still moves to box
                            // two. The text watcher also requests focus on box two when this
                            // setText makes the length 1.
                            otpFragmentBinding.OtpEdt1.setText(getKeyCodeOf(keyCode))
                            keyInputPending = true
                            otpFragmentBinding.OtpEdt2.focusAndSelectEnd()
                            otpFragmentBinding.OtpView2.setHighlighted()
                            true
                        }
                    }
                }
                // Key-up is handled separately from key-down. Because key-down usually moves focus
                // already, the key-up for the same press is handled by whichever box is focused at
                // that moment.
                KeyEvent.ACTION_UP -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            // Only the first key-up delete handled by boxes one to five does the
                            // work here. Once backspaceHeld is true, this returns false and the
                            // event goes to default handling.
                            if (!backspaceHeld) {
                                otpFragmentBinding.OtpEdt1.setText("")
                                backspaceHeld = true
                                otpFragmentBinding.OtpEdt1.setSelection(
                                    otpFragmentBinding.OtpEdt1.text!!.length
                                )
                                otpFragmentBinding.OtpEdt1.requestFocus()

                                true
                            } else {
                                false
                            }
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        else -> {
                            // An empty box one takes the digit on key-up. A filled box only passes
                            // focus on to box two.
                            if (textEquals(otpFragmentBinding.OtpEdt1,"")) {
                                keyInputPending = true
                                otpFragmentBinding.OtpEdt1.setText(getKeyCodeOf(keyCode))

                                otpFragmentBinding.OtpEdt2.focusAndSelectEnd()

                                true
                            } else {
                                keyInputPending = false
                                otpFragmentBinding.OtpEdt2.focusAndSelectEnd()

                                true
                            }
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }

        otpFragmentBinding.OtpEdt2.setOnKeyListener { _, keyCode, event ->
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    when (keyCode) {
                        // On box two, DEL clears the box, resets OtpView2 and steps back to box
                        // one with the cursor after its character. The same pattern, one box
                        // lower, applies in boxes three to five.
                        KeyEvent.KEYCODE_DEL -> {
                            otpFragmentBinding.OtpEdt2.setText("")
                            otpFragmentBinding.OtpEdt1.requestFocus()
                            otpFragmentBinding.OtpView2 .clearHighlight()
                            otpFragmentBinding.OtpEdt1.setSelection(
                                getTextLength(otpFragmentBinding.OtpEdt1)
                            )

                            true
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        KeyEvent.KEYCODE_BACK->{
                            clearAllOtpFields()
                            true
                        }
                        else -> {
                            // Same rule as box one: a full box two keeps its digit, and focus and
                            // the tint move on to box three.
                            if (getTextLength(otpFragmentBinding.OtpEdt2)==1){
                                keyInputPending = false
                                otpFragmentBinding.OtpEdt3.focusAndSelectEnd()
                                otpFragmentBinding.OtpView3.setHighlighted()
                                return@setOnKeyListener true
                            }
                            otpFragmentBinding.OtpEdt2.setText(getKeyCodeOf(keyCode))
                            otpFragmentBinding.OtpView3.setHighlighted()
                            keyInputPending = true
                            otpFragmentBinding.OtpEdt3.focusAndSelectEnd()
                            true
                        }
                    }
                }
                KeyEvent.ACTION_UP -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            if (!backspaceHeld) {
                                otpFragmentBinding.OtpEdt2.setText("")
                                otpFragmentBinding.OtpView2.clearHighlight()
                                backspaceHeld = true

                                otpFragmentBinding.OtpEdt1.requestFocus()
                                otpFragmentBinding.OtpEdt1.setSelection(getTextLength(
                                    otpFragmentBinding.OtpEdt1
                                ))

                                true
                            } else {
                                false
                            }
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        else -> {
                            // A filled box two on key-up moves on to box three and sets
                            // keyInputPending to true.
                            if (!textEquals(otpFragmentBinding.OtpEdt2,"")) {
                                keyInputPending = true
                                otpFragmentBinding. OtpView3.setHighlighted()

                                otpFragmentBinding.OtpEdt3.focusAndSelectEnd()
                                true
                            } else {
                                // This is the case keyInputPending exists for. When a key-down on
                                // box one writes "3" and focuses box two, the key-up of that press
                                // reaches the empty box two with the flag true and is passed on
                                // here instead of writing "3" again.
                                if (!keyInputPending) {
                                    otpFragmentBinding.OtpEdt2.setText(getKeyCodeOf(keyCode))
                                    otpFragmentBinding.OtpView3.setHighlighted()
                                    keyInputPending = true
                                    otpFragmentBinding.OtpEdt3.focusAndSelectEnd()
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }
        // startTracking marks the event for long-press tracking. It runs for every action before
        // the switch, and only box three and box six call it.
        otpFragmentBinding.OtpEdt3.setOnKeyListener { _, keyCode, event ->
            event.startTracking()
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            otpFragmentBinding.OtpEdt3.setText("")
                            otpFragmentBinding.OtpEdt2.requestFocus()
                            otpFragmentBinding.OtpView3 .clearHighlight()
                            otpFragmentBinding.OtpEdt2.setSelection(
                                getTextLength(otpFragmentBinding.OtpEdt2)
                            )

                            true
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        KeyEvent.KEYCODE_BACK->{
                            clearAllOtpFields()
                            true
                        }
                        else -> {
                            // A full box three keeps its digit, tints OtpView4 and moves focus to
                            // box four without writing anything.
                            if (getTextLength(otpFragmentBinding.OtpEdt3)==1) {
                                keyInputPending = false
                                otpFragmentBinding.OtpView4.setHighlighted()
                                otpFragmentBinding.OtpEdt4.focusAndSelectEnd()
                                return@setOnKeyListener true
                            }
                            otpFragmentBinding.OtpEdt3.setText(getKeyCodeOf(keyCode))
                            keyInputPending = true
                            otpFragmentBinding.OtpView4.setHighlighted()
                            otpFragmentBinding.OtpEdt4.focusAndSelectEnd()

                            true
                        }
                    }
                }
                KeyEvent.ACTION_UP -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            if (!backspaceHeld) {
                                otpFragmentBinding.OtpEdt3.setText("")
                                otpFragmentBinding.OtpView3 .clearHighlight()
                                backspaceHeld = true
                                // Unlike boxes two, four and five, this key-up delete returns to
                                // the previous box through focusAndSelectEnd, so the cursor is
                                // moved only when box two holds one character.
                                otpFragmentBinding.OtpEdt2.focusAndSelectEnd()

                                true
                            } else {
                                false
                            }
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        else -> {
                            // A filled box three on key-up sets keyInputPending to false and
                            // advances to box four.
                            if (!textEquals(otpFragmentBinding.OtpEdt3,"")) {
                                keyInputPending = false
                                otpFragmentBinding.OtpView4.setHighlighted()
                                otpFragmentBinding.OtpEdt4.focusAndSelectEnd()

                                true
                            } else {
                                if (!keyInputPending) {
                                    keyInputPending = true
                                    otpFragmentBinding.OtpEdt3.setText(getKeyCodeOf(keyCode))
                                    otpFragmentBinding. OtpView4.setHighlighted()
                                    otpFragmentBinding.OtpEdt4.focusAndSelectEnd()
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }
        otpFragmentBinding.OtpEdt4.setOnKeyListener { _, keyCode, event ->
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            // Box four steps back to box three on DEL and resets OtpView4,
                            // matching the pattern of the boxes before it.
                            otpFragmentBinding.OtpEdt4.setText("")
                            otpFragmentBinding.OtpView4 .clearHighlight()
                            otpFragmentBinding.OtpEdt3.requestFocus()
                            otpFragmentBinding.OtpEdt3.setSelection(
                                getTextLength(otpFragmentBinding.OtpEdt3)
                            )

                            true
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        KeyEvent.KEYCODE_BACK->{
                            clearAllOtpFields()
                            true
                        }
                        else -> {
                            // A full box four keeps its digit and passes focus and the tint to box
                            // five.
                            if (getTextLength(otpFragmentBinding.OtpEdt4)==1){
                                keyInputPending = false
                                otpFragmentBinding.OtpEdt5.focusAndSelectEnd()
                                otpFragmentBinding.OtpView5.setHighlighted()
                                return@setOnKeyListener true
                            }
                            otpFragmentBinding.OtpEdt4.setText(getKeyCodeOf(keyCode))
                            keyInputPending = true
                            otpFragmentBinding.OtpEdt5.focusAndSelectEnd()
                            otpFragmentBinding.OtpView5.setHighlighted()
                            true
                        }
                    }
                }
                KeyEvent.ACTION_UP -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            if (!backspaceHeld) {
                                otpFragmentBinding.OtpEdt4.setText("")
                                otpFragmentBinding.OtpView4.clearHighlight()
                                backspaceHeld = true

                                otpFragmentBinding.OtpEdt3.requestFocus()
                                otpFragmentBinding.OtpEdt3.setSelection(
                                    getTextLength(otpFragmentBinding.OtpEdt3)
                                )

                                true
                            } else {
                                false
                            }
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        else -> {
                            // On key-up, a filled box four advances and sets keyInputPending to
                            // false. An empty box writes a digit only while no earlier handler has
                            // written one for the same press.
                            if (!textEquals(otpFragmentBinding.OtpEdt4,"")) {
                                keyInputPending = false

                                otpFragmentBinding.OtpEdt5.focusAndSelectEnd()
                                otpFragmentBinding. OtpView5.setHighlighted()
                                true
                            } else {
                                if (!keyInputPending) {
                                    otpFragmentBinding.OtpEdt4.setText(getKeyCodeOf(keyCode))
                                    otpFragmentBinding.OtpView5.setHighlighted()
                                    keyInputPending = true
                                    otpFragmentBinding.OtpEdt5.focusAndSelectEnd()
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }
        otpFragmentBinding.OtpEdt5.setOnKeyListener { _, keyCode, event ->
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            // Box five clears itself and returns to box four on DEL, with the
                            // cursor placed after box four's character.
                            otpFragmentBinding.OtpEdt5.setText("")
                            otpFragmentBinding.OtpView5 .clearHighlight()
                            otpFragmentBinding.OtpEdt4.requestFocus()
                            otpFragmentBinding.OtpEdt4.setSelection(
                                getTextLength(otpFragmentBinding.OtpEdt4)
                            )

                            true
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        KeyEvent.KEYCODE_BACK->{
                            clearAllOtpFields()
                            true
                        }
                        else -> {
                            // A full box five keeps its digit and hands focus to the last box,
                            // tinting OtpView6.
                            if (getTextLength(otpFragmentBinding.OtpEdt5)==1){
                                keyInputPending = false
                                otpFragmentBinding.OtpEdt6.focusAndSelectEnd()
                                otpFragmentBinding.OtpView6.setHighlighted()
                                return@setOnKeyListener true
                            }
                            otpFragmentBinding.OtpEdt5.setText(getKeyCodeOf(keyCode))
                            keyInputPending = true
                            otpFragmentBinding.OtpEdt6.focusAndSelectEnd()
                            otpFragmentBinding.OtpView6.setHighlighted()
                            true
                        }
                    }
                }
                KeyEvent.ACTION_UP -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            if (!backspaceHeld) {
                                otpFragmentBinding.OtpEdt5.setText("")
                                otpFragmentBinding.OtpView5.clearHighlight()
                                backspaceHeld = true
                                otpFragmentBinding.OtpEdt4.requestFocus()
                                otpFragmentBinding.OtpEdt4.setSelection(
                                    getTextLength(otpFragmentBinding.OtpEdt4)
                                )

                                true
                            } else {
                                false
                            }
                        }
                        KeyEvent.KEYCODE_ENTER -> true
                        else -> {
                            if (!textEquals(otpFragmentBinding.OtpEdt5,"")) {
                                keyInputPending = false
                                otpFragmentBinding.OtpEdt6.focusAndSelectEnd()

                                otpFragmentBinding.OtpView6.setHighlighted()
                                true
                            } else {
                                // An empty box five writes the digit only when keyInputPending is
                                // false. Otherwise the event is passed on, because the key-down of
                                // the same press has already written a digit in an earlier box.
                                if (!keyInputPending) {
                                    otpFragmentBinding.OtpEdt5.setText(getKeyCodeOf(keyCode))
                                    keyInputPending = true
                                    otpFragmentBinding.OtpEdt6.focusAndSelectEnd()
                                    otpFragmentBinding.OtpView6.setHighlighted()
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }
        // The last box has no next box to advance to. Every branch except the two delete handlers
        // keeps focus here, and every event returns true, so no key reaches default handling.
        otpFragmentBinding.OtpEdt6.setOnKeyListener { _, keyCode, event ->
            event.startTracking()
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DEL -> {
                            // Box six sets backspaceHeld on key-down. After any delete in box six,
                            // the key-up delete branches of boxes one to five pass their events
                            // on.
                            backspaceHeld = true
                            otpFragmentBinding.OtpEdt6.setText("")
                            otpFragmentBinding.OtpView6 .clearHighlight()
                            otpFragmentBinding.OtpEdt5.requestFocus()
                            otpFragmentBinding.OtpEdt5.setSelection(
                                getTextLength(otpFragmentBinding.OtpEdt5)
                            )

                            true
                        }
                        KeyEvent.KEYCODE_BACK->{
                            clearAllOtpFields()
                            true
                        }
                        else -> {
                            // A digit goes into box six only while it is empty. A full box six
                            // ignores further keys but still consumes them. ENTER has no branch
                            // here, so it lands in this branch, and getKeyCodeOf returns "" for
                            // it.
                            if (textEquals(otpFragmentBinding.OtpEdt6,"")){
                                otpFragmentBinding.OtpEdt6.setText(getKeyCodeOf(keyCode))
                                otpFragmentBinding.OtpEdt6.setSelection(
                                    getTextLength(otpFragmentBinding.OtpEdt6)
                                )
                                keyInputPending = true
                            }
                            true
                        }
                    }
                }
                KeyEvent.ACTION_UP -> {
                    // A key-up writes a digit only into an empty box six, and only when
                    // keyInputPending is false. This includes a key-up DEL, whose code maps to "",
                    // so the box stays empty.
                    if (textEquals(otpFragmentBinding.OtpEdt6,"") && !keyInputPending) {
                        otpFragmentBinding.OtpEdt6.setText(getKeyCodeOf(keyCode))
                        otpFragmentBinding.OtpEdt6.requestFocus()
                        otpFragmentBinding.OtpEdt6.setSelection(
                            getTextLength(otpFragmentBinding.OtpEdt6)
                        )
                    }
                    true
                }
                else -> {
                    // Any other action is consumed as well, so this box never returns false.
                    true
                }
            }
        }
        return otpFragmentBinding.root
    }

    companion object{
        const val defaultInt =0

        /**
         * Counts the characters of the box's current text. The listeners and validateOtp read 0 as
         * empty and 1 as full.
         */
        private fun getTextLength(editText: EditText):Int{
            return editText.text.toString().length
        }

        /**
         * Compares the whole current text. With an empty string it acts as an emptiness test,
         * equal to getTextLength returning 0.
         */
        private fun textEquals(editText: EditText, value: String):Boolean{
            return editText.text.toString() == value
        }
    }
}
