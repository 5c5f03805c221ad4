/*
 * Collects a six-digit verification code typed one character per field, moves focus between the
 * fields as digits are entered or deleted, lights a row of progress dots, and hands the assembled
 * code to OtpVerificationPresenter once it is complete. onAttach builds the presenter, and
 * onCreateView binds the views, starts a 40-second resend countdown on a Handler and wires text
 * watchers plus key listeners onto every field. The key listeners share the errorShown and
 * suppressClear flags so that a key-down and its matching key-up are not both acted on. The
 * presenter answers through the PreferencesView callbacks: saveSetting stores the number and
 * finishes the host activity, clearPreferences refocuses the first unfilled field, and
 * removePreference swaps the request id.
 */
package app.ui

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.helpers.CommonHelper
import app.presenter.OtpVerificationPresenter
import app.ui.binding.getTextLength
import app.ui.listeners.isTextEqual
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import contracts.BaseView.BaseViewHelper
import contracts.PreferencesView

class OtpVerificationFragment : Fragment(), PreferencesView {
    private lateinit var backButton: AppCompatImageView
    private lateinit var timerText: LatoTextView
    private lateinit var dotView6: View
    private lateinit var dotView5: View
    private lateinit var dotView4: View
    private lateinit var dotView3: View
    private lateinit var dotView2: View
    private lateinit var phoneNo: String
    private lateinit var countryCode: String
    private lateinit var mainView: View
    /**
     * Label for the resend link; onCreateView rewrites it once, so the label shown is the
     * follow-up action, not the value passed in.
     */
    private var sendInfo: String? = null
    /**
     * Set true when a key listener has already written a digit itself, so that a key-up landing on
     * the next, still empty field does not write the same digit a second time; set false when the
     * key only moved focus past a filled field.
     */
    private var errorShown: Boolean = false
    /**
     * Remaining seconds of the resend countdown; set to 40 on view creation and on each resend,
     * decremented by timerRunnable down to -1.
     */
    private var secondsLeft: Int = 0
    private lateinit var handler: Handler
    private lateinit var otpDigit1: LatoEditText
    private lateinit var otpDigit2: LatoEditText
    private lateinit var otpDigit3: LatoEditText
    private lateinit var otpDigit4: LatoEditText
    private lateinit var otpDigit5: LatoEditText
    private lateinit var otpDigit6: LatoEditText
    private lateinit var verificationText: LatoTextView
    private lateinit var resendCodeText: LatoTextView
    /**
     * Progress dialog handed over by the presenter through setDialog and returned unchanged by
     * getDialog2.
     */
    private var progressDialog: Dialog? = null
    private lateinit var dotView1: View
    private lateinit var mContext: Context
    /**
     * Sent with every verifyOtp call; comes from setPhoneDetails and can be replaced later through
     * removePreference.
     */
    private var requestId: String? = null
    /**
     * Guards the key-up delete branches: the first such key-up that finds it false clears its
     * field and sets it true, after which key-up deletes return false and fall through to the
     * field's default handling. The key-down delete on field 6 also sets it.
     */
    private var suppressClear = false
    private lateinit var presenter: OtpVerificationPresenter

    /**
     * Builds the presenter against the host, which must be a PhoneNumberVerificationActivity; any
     * other host makes the cast throw ClassCastException at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        presenter =
                OtpVerificationPresenter(
                        context as PhoneNumberVerificationActivity,
                        this as PreferencesView
                )
    }

    /**
     * Binds all views, starts the countdown and installs every listener. Dot k marks field k as
     * the current position, so filling field k lights dot k+1.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            pSavedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_otp_verification, container, false)
        backButton = mainView.findViewById(R.id.back_button)!!
        verificationText = mainView.findViewById(R.id.phone_number_verification_text)!!
        timerText = mainView.findViewById(R.id.resend_timer_text)!!
        resendCodeText = mainView.findViewById(R.id.resend_code_text)!!
        otpDigit1 = mainView.findViewById(R.id.otp_digit_1)!!
        otpDigit2 = mainView.findViewById(R.id.otp_digit_2)!!
        otpDigit3 = mainView.findViewById(R.id.otp_digit_3)!!
        otpDigit4 = mainView.findViewById(R.id.otp_digit_4)!!
        otpDigit5 = mainView.findViewById(R.id.otp_digit_5)!!
        otpDigit6 = mainView.findViewById(R.id.otp_digit_6)!!
        dotView1 = mainView.findViewById(R.id.dot_1)!!
        dotView2 = mainView.findViewById(R.id.dot_2)!!
        dotView3 = mainView.findViewById(R.id.dot_3)!!
        dotView4 = mainView.findViewById(R.id.dot_4)!!
        dotView5 = mainView.findViewById(R.id.dot_5)!!
        dotView6 = mainView.findViewById(R.id.dot_6)!!
        // A countdown left over from an earlier view creation is cancelled before the handler is
        // replaced; otherwise two runnables would both decrement secondsLeft and the timer would
        // run at double speed.
        if (::handler.isInitialized) handler.removeCallbacks(timerRunnable)
        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread, so the timer callbacks are free to touch views.
        handler = Handler()
        secondsLeft = 40
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Field 1 is always the starting position, so its dot is lit immediately and
        // clearOtpFields never resets it.
        dotView1.setBackgroundColor(mContext.resources.getColor(R.color.green))
        // A label equal to the verify string becomes the resend string; any other non-null label
        // becomes the send-by-call string; null stays null.
        if (sendInfo != null) {
            sendInfo = if (sendInfo == mContext.resources.getString(R.string.verify)) {
                mContext.resources.getString(R.string.resend)
            } else {
                mContext.resources.getString(R.string.send_by_call)
            }
        }
        // The first tick runs right away and shows "0:40"; later ticks follow at one-second
        // intervals.
        handler.post(timerRunnable)
        // Focus goes to field 1 only while it is empty, so a view recreated with a digit already
        // present keeps whatever focus it restored.
        if (otpDigit1.isTextEqual("")) otpDigit1.requestFocus()
        // The number and label are shown only if setPhoneDetails ran before the view was created;
        // countryCode is set in the same call, so checking phoneNo is enough.
        if (::phoneNo.isInitialized) {
            verificationText.text = "$countryCode $phoneNo"
            resendCodeText.text = sendInfo
        }
        // Field 1 is the only field that may hold more than one character, so a full code can land
        // in it at once.
        otpDigit1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(pCharSequence: CharSequence?, pParam2: Int, pParam3: Int, pParam4: Int) {
                // Below six characters the text is black at exactly one character and white
                // otherwise; at six characters the colour is left as it was.
                if (otpDigit1.getTextLength() < 6) {
                    if (otpDigit1.getTextLength() == 1) {
                        otpDigit1.setTextColor(Color.BLACK)
                    } else {
                        otpDigit1.setTextColor(Color.WHITE)
                    }
                }
            }

            override fun afterTextChanged(pEditable: Editable?) {
                // A full code pasted into the first field is submitted directly
                if (otpDigit1.getTextLength() == 6) {
                    // Spaces are stripped before sending, and the request id from setPhoneDetails
                    // or removePreference goes along with the code.
                    presenter.verifyOtp(otpDigit1.text.toString().replace(" ", "").trim(),
                        requestId)
                }
                // Setting a single digit here, by typing or through setText in a key listener or
                // fillOtpDigits, also moves focus to field 2.
                if (otpDigit1.getTextLength() == 1) {
                    otpDigit2.requestFocus()
                }
            }
        })
        // Field 2 is the only watcher that also steps backwards: when it becomes empty, focus
        // returns to field 1.
        otpDigit2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(pEditable: Editable?) {
                if (otpDigit2.getTextLength() == 1) {
                    setActiveBackground(dotView2)
                    otpDigit3.requestFocus()
                } else if (otpDigit2.text.toString().length == 0) {
                    otpDigit1.requestFocus()
                }
            }
        })
        // Fields 3 to 5 only advance: one character lights the next dot and focuses the next
        // field; becoming empty does nothing here, because the delete key listeners handle moving
        // back.
        otpDigit3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(pEditable: Editable?) {
                if (otpDigit3.getTextLength() == 1) {
                    setActiveBackground(dotView3)
                    otpDigit4.requestFocus()
                }
            }
        })
        otpDigit4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(pEditable: Editable?) {
                if (otpDigit4.getTextLength() == 1) {
                    setActiveBackground(dotView4)
                    otpDigit5.requestFocus()
                }
            }
        })
        otpDigit5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(pEditable: Editable?) {
                if (otpDigit5.getTextLength() == 1) {
                    setActiveBackground(dotView5)
                    otpDigit6.requestFocus()
                }
            }
        })
        // Completing the last field lights dot 6 and submits immediately, provided
        // presenter.checkOtpFilled accepts the six field lengths. Only field 6's text is stripped
        // of spaces, because the other fields are concatenated as they are.
        otpDigit6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(pEditable: Editable?) {
                if (otpDigit6.getTextLength() == 1) {
                    setActiveBackground(dotView6)
                    val otp = "${otpDigit1.getText()}${otpDigit2.getText()}" +
                        "${otpDigit3.getText()}${otpDigit4.getText()}${otpDigit5.getText()}" +
                        "${otpDigit6.getText().toString().replace(" ", "").trim()}"
                    if (presenter.checkOtpFilled(otpDigit1.getTextLength(), otpDigit2.getTextLength(),
                            otpDigit3.getTextLength(), otpDigit4.getTextLength(),
                            otpDigit5.getTextLength(), otpDigit6.getTextLength())) {
                        presenter.verifyOtp(otp, requestId)
                    }
                }
            }
        })
        // The keyboard's Done action on the last field submits the same way; returning true
        // consumes Done, while any other action returns false and keeps its default behaviour.
        otpDigit6.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(pTextView: TextView?, actionId: Int, pKeyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val otp = "${otpDigit1.getText()}${otpDigit2.getText()}" +
                        "${otpDigit3.getText()}${otpDigit4.getText()}${otpDigit5.getText()}" +
                        "${otpDigit6.text.toString().replace(" ", "").trim()}"
                    if (presenter.checkOtpFilled(otpDigit1.getTextLength(), otpDigit2.getTextLength(),
                            otpDigit3.getTextLength(), otpDigit4.getTextLength(),
                            otpDigit5.getTextLength(), otpDigit6.getTextLength())) {
                        presenter.verifyOtp(otp, requestId)
                    }
                    return true
                }
                return false
            }
        })
        // Handles hardware-style key events on field 1, where each key arrives as a down and then
        // an up. Delete, Enter and Back are handled on key-down and consume the event; any other
        // key either skips past a filled field or writes a digit.
        otpDigit1.setOnKeyListener { pView, keyCode, pKeyEvent ->
            if (pKeyEvent!!.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    otpDigit1.setText("")
                    otpDigit1.requestFocus()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val otp = "${otpDigit1.getText()}${otpDigit2.getText()}" +
                        "${otpDigit3.getText()}${otpDigit4.getText()}${otpDigit5.getText()}" +
                        "${otpDigit6.getText().toString().replace(" ", "").trim()}"
                    if (presenter.checkOtpFilled(otpDigit1.getTextLength(), otpDigit2.getTextLength(),
                            otpDigit3.getTextLength(), otpDigit4.getTextLength(),
                            otpDigit5.getTextLength(), otpDigit6.getTextLength())) {
                        presenter.verifyOtp(otp, requestId)
                    }
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack()
                    return@setOnKeyListener true
                }
                // Field 1 already holds a digit, so the key is not written here. Focus moves to
                // field 2 with errorShown false, so if the matching key-up reaches field 2 while
                // it is empty, that listener writes the digit there.
                if (otpDigit1.getTextLength() == 1) {
                    errorShown = false
                    focusAtEnd(otpDigit2)
                    setActiveBackground(dotView2)
                    return@setOnKeyListener true
                }
                // The written value is whatever presenter.keyCodeToDigit returns for this key
                // code; errorShown then stops the following key-up from writing it again.
                otpDigit1.setText(presenter.keyCodeToDigit(keyCode))
                errorShown = true
                focusAtEnd(otpDigit2)
                setActiveBackground(dotView2)
                return@setOnKeyListener true
            } else if (pKeyEvent.action == KeyEvent.ACTION_UP) {
                // Key-up delete clears field 1 only while suppressClear is false; once it is true,
                // the event is returned unhandled so the EditText processes it itself.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!suppressClear) {
                        otpDigit1.setText("")
                        suppressClear = true
                        otpDigit1.setSelection(otpDigit1.text!!.length)
                        otpDigit1.requestFocus()
                        return@setOnKeyListener true
                    }
                    return@setOnKeyListener false
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return@setOnKeyListener true
                }
                // Unlike fields 2 to 6, field 1 writes into an empty field on key-up without
                // checking errorShown.
                if (otpDigit1.isTextEqual("")) {
                    errorShown = true
                    otpDigit1.setText(presenter.keyCodeToDigit(keyCode))
                    focusAtEnd(otpDigit2)
                } else {
                    errorShown = false
                    focusAtEnd(otpDigit2)
                }
                return@setOnKeyListener true
            }
            false
        }
        // Key-down delete on field 2 empties it, un-lights its dot and puts the cursor at the end
        // of field 1. It returns false, so the EditText's own delete handling still runs on field
        // 2 afterwards.
        otpDigit2.setOnKeyListener { pView, keyCode, pKeyEvent ->
            if (pKeyEvent!!.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    otpDigit2.setText("")
                    otpDigit1.requestFocus()
                    clearViewBackground(dotView2)
                    otpDigit1.setSelection(otpDigit1.getText().toString().length)
                    return@setOnKeyListener false
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val otp = "${otpDigit1.getText()}${otpDigit2.getText()}" +
                        "${otpDigit3.getText()}${otpDigit4.getText()}${otpDigit5.getText()}" +
                        "${otpDigit6.getText().toString().replace(" ", "").trim()}"
                    if (presenter.checkOtpFilled(otpDigit1.getTextLength(), otpDigit2.getTextLength(),
                            otpDigit3.getTextLength(), otpDigit4.getTextLength(),
                            otpDigit5.getTextLength(), otpDigit6.getTextLength())) {
                        presenter.verifyOtp(otp, requestId)
                    }
                    return@setOnKeyListener true
                }
                // Same skip-ahead rule as field 1: a filled field passes focus to field 3 and
                // leaves the digit for field 3's key-up handler to write.
                if (otpDigit2.getTextLength() == 1) {
                    errorShown = false
                    focusAtEnd(otpDigit3)
                    setActiveBackground(dotView3)
                    return@setOnKeyListener true
                }
                otpDigit2.setText(presenter.keyCodeToDigit(keyCode))
                setActiveBackground(dotView3)
                errorShown = true
                focusAtEnd(otpDigit3)
                return@setOnKeyListener true
            } else if (pKeyEvent.action == KeyEvent.ACTION_UP) {
                // Same one-shot clear as field 1's key-up delete, except that focus also steps
                // back to field 1 with the cursor placed after its digit.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!suppressClear) {
                        otpDigit2.setText("")
                        clearViewBackground(dotView2)
                        suppressClear = true
                        otpDigit1.requestFocus()
                        otpDigit1.setSelection(otpDigit1.text.toString().length)
                        return@setOnKeyListener true
                    }
                    return@setOnKeyListener false
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return@setOnKeyListener true
                }
                // A key-up on a filled field 2 moves on but sets errorShown true, so an empty
                // field 3 receiving the next key-up will not write into itself. An empty field 2
                // writes the digit only when the key-down did not already write one.
                if (!otpDigit2.isTextEqual("")) {
                    errorShown = true
                    setActiveBackground(dotView3)
                    focusAtEnd(otpDigit3)
                    return@setOnKeyListener true
                } else if (!errorShown) {
                    otpDigit2.setText(presenter.keyCodeToDigit(keyCode))
                    setActiveBackground(dotView3)
                    errorShown = true
                    focusAtEnd(otpDigit3)
                    return@setOnKeyListener true
                }
            }
            false
        }
        // startTracking is called on every event reaching field 3, which lets the framework track
        // long presses on it; otherwise field 3 follows the same down/up rules as field 2.
        otpDigit3.setOnKeyListener { pView, keyCode, pKeyEvent ->
            pKeyEvent!!.startTracking()
            if (pKeyEvent.action == KeyEvent.ACTION_DOWN) {
                // Delete here consumes the event (returns true), unlike field 2, so the EditText's
                // default delete does not also run.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    otpDigit3.setText("")
                    otpDigit2.requestFocus()
                    clearViewBackground(dotView3)
                    otpDigit2.setSelection(otpDigit2.getText().toString().length)
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val otp = "${otpDigit1.getText()}${otpDigit2.getText()}" +
                        "${otpDigit3.getText()}${otpDigit4.getText()}${otpDigit5.getText()}" +
                        "${otpDigit6.getText().toString().replace(" ", "").trim()}"
                    if (presenter.checkOtpFilled(otpDigit1.getTextLength(), otpDigit2.getTextLength(),
                            otpDigit3.getTextLength(), otpDigit4.getTextLength(),
                            otpDigit5.getTextLength(), otpDigit6.getTextLength())) {
                        presenter.verifyOtp(otp, requestId)
                    }
                    return@setOnKeyListener true
                }
                if (otpDigit3.getTextLength() == 1) {
                    errorShown = false
                    setActiveBackground(dotView4)
                    focusAtEnd(otpDigit4)
                    return@setOnKeyListener true
                }
                otpDigit3.setText(presenter.keyCodeToDigit(keyCode))
                errorShown = true
                setActiveBackground(dotView4)
                focusAtEnd(otpDigit4)
                return@setOnKeyListener true
            } else if (pKeyEvent.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // focusAtEnd gives the same cursor-after-digit result that fields 2, 4 and 5
                    // get from requestFocus plus setSelection.
                    if (!suppressClear) {
                        otpDigit3.setText("")
                        clearViewBackground(dotView3)
                        suppressClear = true
                        focusAtEnd(otpDigit2)
                        return@setOnKeyListener true
                    }
                    return@setOnKeyListener false
                }
                // A filled field 3 resets errorShown to false on key-up, so a key-up that then
                // lands on an empty field 4 may write there.
                if (!otpDigit3.isTextEqual("")) {
                    errorShown = false
                    setActiveBackground(dotView4)
                    focusAtEnd(otpDigit4)
                    return@setOnKeyListener true
                } else if (!errorShown) {
                    errorShown = true
                    otpDigit3.setText(presenter.keyCodeToDigit(keyCode))
                    setActiveBackground(dotView4)
                    focusAtEnd(otpDigit4)
                    return@setOnKeyListener true
                }
            }
            false
        }
        // Field 4 mirrors field 3: delete steps back to field 3 with its cursor at the end, a
        // filled field skips ahead to 5, and an empty field takes the key's digit.
        otpDigit4.setOnKeyListener { pView, keyCode, pKeyEvent ->
            if (pKeyEvent!!.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    otpDigit4.setText("")
                    clearViewBackground(dotView4)
                    otpDigit3.requestFocus()
                    otpDigit3.setSelection(otpDigit3.getText().toString().length)
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val otp = "${otpDigit1.getText()}${otpDigit2.getText()}"+
                        "${otpDigit3.getText()}${otpDigit4.getText()}${otpDigit5.getText()}" +
                        "${otpDigit6.getText().toString().replace(" ", "")}"
                    if (presenter.checkOtpFilled(otpDigit1.getTextLength(), otpDigit2.getTextLength(),
                            otpDigit3.getTextLength(), otpDigit4.getTextLength(),
                            otpDigit5.getTextLength(), otpDigit6.getTextLength())) {
                        presenter.verifyOtp(otp, requestId)
                    }
                    return@setOnKeyListener true
                }
                if (otpDigit4.getTextLength() == 1) {
                    errorShown = false
                    focusAtEnd(otpDigit5)
                    setActiveBackground(dotView5)
                    return@setOnKeyListener true
                }
                otpDigit4.setText(presenter.keyCodeToDigit(keyCode))
                errorShown = true
                focusAtEnd(otpDigit5)
                setActiveBackground(dotView5)
                return@setOnKeyListener true
            } else if (pKeyEvent.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!suppressClear) {
                        otpDigit4.setText("")
                        clearViewBackground(dotView4)
                        suppressClear = true
                        otpDigit3.requestFocus()
                        otpDigit3.setSelection(otpDigit3.getText().toString().length)
                        return@setOnKeyListener true
                    }
                    return@setOnKeyListener false
                }
                if (!otpDigit4.isTextEqual("")) {
                    errorShown = false
                    focusAtEnd(otpDigit5)
                    setActiveBackground(dotView5)
                    return@setOnKeyListener true
                } else if (!errorShown) {
                    otpDigit4.setText(presenter.keyCodeToDigit(keyCode))
                    setActiveBackground(dotView5)
                    errorShown = true
                    focusAtEnd(otpDigit5)
                    return@setOnKeyListener true
                }
            }
            false
        }
        // Field 5 mirrors field 4 one position later, handing focus to field 6 and lighting dot 6.
        otpDigit5.setOnKeyListener { pView, keyCode, pKeyEvent ->
            if (pKeyEvent!!.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    otpDigit5.setText("")
                    clearViewBackground(dotView5)
                    otpDigit4.requestFocus()
                    otpDigit4.setSelection(otpDigit4.getText().toString().length)
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val otp = "${otpDigit1.getText()}${otpDigit2.getText()}" +
                        "${otpDigit3.getText()}${otpDigit4.getText()}${otpDigit5.getText()}" +
                        "${otpDigit6.getText().toString().replace(" ", "").trim()}"
                    if (presenter.checkOtpFilled(otpDigit1.getTextLength(), otpDigit2.getTextLength(),
                            otpDigit3.getTextLength(), otpDigit4.getTextLength(),
                            otpDigit5.getTextLength(), otpDigit6.getTextLength())) {
                        presenter.verifyOtp(otp, requestId)
                    }
                    return@setOnKeyListener true
                }
                if (otpDigit5.getTextLength() == 1) {
                    errorShown = false
                    focusAtEnd(otpDigit6)
                    setActiveBackground(dotView6)
                    return@setOnKeyListener true
                }
                otpDigit5.setText(presenter.keyCodeToDigit(keyCode))
                errorShown = true
                focusAtEnd(otpDigit6)
                setActiveBackground(dotView6)
                return@setOnKeyListener true
            } else if (pKeyEvent.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!suppressClear) {
                        otpDigit5.setText("")
                        clearViewBackground(dotView5)
                        suppressClear = true
                        otpDigit4.requestFocus()
                        otpDigit4.setSelection(otpDigit4.getText().toString().length)
                        return@setOnKeyListener true
                    }
                    return@setOnKeyListener false
                }
                if (!otpDigit5.isTextEqual("")) {
                    errorShown = false
                    focusAtEnd(otpDigit6)
                    setActiveBackground(dotView6)
                    return@setOnKeyListener true
                } else if (!errorShown) {
                    otpDigit5.setText(presenter.keyCodeToDigit(keyCode))
                    errorShown = true
                    focusAtEnd(otpDigit6)
                    setActiveBackground(dotView6)
                    return@setOnKeyListener true
                }
            }
            false
        }
        // Every branch of field 6's listener ends in true, so no key event ever reaches the
        // EditText's own handling on the last field. Back triggers goBack; other keys write a
        // digit on key-down only when the field is empty.
        otpDigit6.setOnKeyListener { pView, keyCode, pKeyEvent ->
            pKeyEvent!!.startTracking()
            if (pKeyEvent.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Delete on the last field clears it, un-lights dot 6 and moves the cursor to
                    // the end of field 5.
                    suppressClear = true
                    otpDigit6.setText("")
                    clearViewBackground(dotView6)
                    otpDigit5.requestFocus()
                    otpDigit5.setSelection(otpDigit5.getText().toString().length)
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack()
                } else {
                    if (otpDigit6.isTextEqual("")) {
                        otpDigit6.setText(presenter.keyCodeToDigit(keyCode))
                        otpDigit6.setSelection(otpDigit6.getText().toString().length)
                        errorShown = true
                    }
                }
            } else if (pKeyEvent.action == KeyEvent.ACTION_UP) {
                // Key-up writes a digit only when the field is still empty and no digit was
                // written on key-down.
                if (otpDigit6.isTextEqual("") && !errorShown) {
                    otpDigit6.setText(presenter.keyCodeToDigit(keyCode))
                    otpDigit6.requestFocus()
                    otpDigit6.setSelection(otpDigit6.getText().toString().length)
                }
            }
            true
        }
        // Resend works only after the countdown has ended; see onResendClicked.
        resendCodeText.setOnClickListener { onResendClicked() }
        backButton.setOnClickListener(ClickDispatcher(this, 4))
        return mainView
    }

    /**
     * Stops the countdown so no tick touches views after the fragment is destroyed, then clears
     * focus from the first four fields.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(timerRunnable)
        otpDigit1.clearFocus()
        otpDigit2.clearFocus()
        otpDigit3.clearFocus()
        otpDigit4.clearFocus()
    }

    /**
     * toggleSoftInput flips the soft keyboard's current state, so every resume shows the keyboard
     * if it is hidden and hides it if it is already showing.
     */
    override fun onResume() {
        super.onResume()
        val inputMethodManager = mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Emptying the fields fires their watchers; field 2 becoming empty sends focus back to field
     * 1. Dot 1 is left lit because field 1 always stays the active start.
     */
    private fun clearOtpFields() {
        otpDigit1.setText("")
        otpDigit2.setText("")
        otpDigit3.setText("")
        otpDigit4.setText("")
        otpDigit5.setText("")
        otpDigit6.setText("")
        clearViewBackground(dotView6)
        clearViewBackground(dotView5)
        clearViewBackground(dotView4)
        clearViewBackground(dotView3)
        clearViewBackground(dotView2)
    }

    /**
     * Lights a progress dot in the green colour resource.
     */
    private fun setActiveBackground(pView: View) {
        pView.setBackgroundColor(mContext.resources.getColor(R.color.green))
    }

    /**
     * Resets a progress dot to the white colour resource.
     */
    private fun clearViewBackground(pView: View) {
        pView.setBackgroundColor(mContext.resources.getColor(R.color.white))
    }

    // Counts the resend timer down once per second until it reaches zero
    private val timerRunnable: Runnable = object : Runnable {
        // Each tick shows secondsLeft, decrements it and reposts while it is still at least zero.
        // From 40 that gives 41 ticks, "0:40" down to "0:00", after which secondsLeft is -1 and
        // nothing is reposted.
        override fun run() {
            updateTimer(secondsLeft)
            secondsLeft -= 1
            if (secondsLeft >= INITIAL_VALUE) {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    private fun updateTimer(seconds: Int) {
        // At zero the timer text is hidden and the resend label turns black and centred;
        // onResendClicked reads that hidden state as the signal that resending is allowed.
        if (seconds == INITIAL_VALUE) {
            handler.removeCallbacksAndMessages(handler)
            timerText.visibility = View.GONE
            resendCodeText.setTextColor(mContext.resources.getColor(R.color.black))
            resendCodeText.gravity = Gravity.CENTER
        }
        // secondsLeft still equals seconds at this point, because run decrements it only
        // afterwards. For 9 the text is "0:09", and for 10 it is "0:10".
        if (secondsLeft <= 9) {
            timerText.text = "0:0$seconds"
        } else {
            timerText.text = "0:$seconds"
        }
    }

    /**
     * Does nothing while the countdown is visible. Otherwise it restarts the countdown at 40,
     * clears the fields, greys the label and asks the presenter to resend; phoneNo and countryCode
     * must already be set by setPhoneDetails, or the lateinit access throws.
     */
    private fun onResendClicked() {
        if (timerText.visibility == View.GONE) {
            secondsLeft = 40
            otpDigit1.requestFocus()
            clearOtpFields()
            resendCodeText.setTextColor(mContext.resources.getColor(R.color.timer_text))
            timerText.visibility = View.VISIBLE
            handler.post(timerRunnable)
            presenter.resendOtp(phoneNo, countryCode)
        }
    }

    /**
     * Always focuses the field; when it holds one character, the cursor is also placed after that
     * character.
     */
    private fun focusAtEnd(pET: LatoEditText) {
        if (pET.text.toString().length == 1) {
            pET.requestFocus()
            pET.setSelection(pET.getText().toString().length)
        } else {
            pET.requestFocus()
        }
    }

    /**
     * Clears the entered digits, hides the keyboard and pops this fragment off the host activity's
     * back stack; it is also reached from the Back key handlers of every field.
     */
    fun goBack() {
        clearOtpFields()
        CommonHelper.hideKeyboard(mContext as PhoneNumberVerificationActivity)
        (mContext as PhoneNumberVerificationActivity).supportFragmentManager.popBackStack()
    }

    /**
     * Must run before onCreateView for the number and resend label to appear, and before any
     * resend.
     */
    fun setPhoneDetails(pSendInfo: String?, pContryCode: String, pPhoneNo: String, pRquestId: String?) {
        phoneNo = pPhoneNo
        countryCode = pContryCode
        sendInfo = pSendInfo
        requestId = pRquestId
    }

    /**
     * Spreads the first six characters across the fields; a shorter string makes substring throw
     * StringIndexOutOfBoundsException, and extra characters are ignored. For "482913" the fields
     * get 4, 8, 2, 9, 1, 3, and setting field 6 fires its watcher, which submits the code.
     */
    fun fillOtpDigits(pOtpString: String) {
        otpDigit1.setText(pOtpString.substring(INITIAL_VALUE, 1))
        otpDigit2.setText(pOtpString.substring(1, 2))
        otpDigit3.setText(pOtpString.substring(2, 3))
        otpDigit4.setText(pOtpString.substring(3, 4))
        otpDigit5.setText(pOtpString.substring(4, 5))
        otpDigit6.setText(pOtpString.substring(5, 6))
    }

    /**
     * Stores the value as the request id sent with later verifyOtp calls.
     */
    override fun removePreference(pConstant: String?) {
        requestId = pConstant
    }

    /**
     * Focuses the first field whose length is not exactly one and places the cursor at its end,
     * lighting that field's dot for fields 2 to 6. With fields 1 to 3 filled and field 4 empty,
     * field 4 gets focus and dot 4 turns green; if all six hold one character, nothing happens.
     */
    override fun clearPreferences() {
        if (otpDigit1.getTextLength() != 1) {
            otpDigit1.requestFocus()
            otpDigit1.setSelection(otpDigit1.getText().toString().length)
            return
        } else if (otpDigit2.getTextLength() != 1) {
            otpDigit2.requestFocus()
            setActiveBackground(dotView2)
            otpDigit2.setSelection(otpDigit2.getText().toString().length)
            return
        } else if (otpDigit3.getTextLength() != 1) {
            setActiveBackground(dotView3)
            otpDigit3.requestFocus()
            otpDigit3.setSelection(otpDigit3.getText().toString().length)
            return
        } else if (otpDigit4.getTextLength() != 1) {
            setActiveBackground(dotView4)
            otpDigit4.requestFocus()
            otpDigit4.setSelection(otpDigit4.getText().toString().length)
            return
        } else if (otpDigit5.getTextLength() != 1) {
            setActiveBackground(dotView5)
            otpDigit5.requestFocus()
            otpDigit5.setSelection(otpDigit5.getText().toString().length)
            return
        } else if (otpDigit6.getTextLength() != 1) {
            setActiveBackground(dotView6)
            otpDigit6.requestFocus()
            otpDigit6.setSelection(otpDigit6.getText().toString().length)
            return
        }
    }

    /**
     * Keeps the dialog the presenter created, so getDialog2 can return it later.
     */
    override fun setDialog(pDialog: Dialog?) {
        progressDialog = pDialog
    }

    override fun getDialog2(): Dialog? {
        return progressDialog
    }

    /**
     * pFinish is not forwarded; BaseViewHelper.dismissAndFinish always receives false.
     */
    override fun dismissDialogAndFinish(pContext: Context, pFinish: Boolean) {
        BaseViewHelper.dismissAndFinish(this, false, pContext)
    }

    override fun showConfirmDialog(pContext: Context) {
        throw NullPointerException()
    }

    /**
     * Saves the country code, plus the country code joined to the number with spaces removed; for
     * example "+1" and "23 45" give "+12345". apply writes asynchronously. The keyboard toggle is
     * best effort, and after it the host activity finishes with the preferences and key.
     */
    override fun saveSetting(pCValue: SharedPreferences?, pKey: String?) {
        pCValue!!.edit()
            .putString("country_code", countryCode)
            .putString("phone_number", (countryCode + phoneNo)
                .replace(" ", "").trim()).apply()
        try {
            (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        } catch (pE: Exception) {
            pE.printStackTrace()
        }
        (activity as PhoneNumberVerificationActivity).finishWithResult(pCValue, pKey)
    }

    /**
     * Delegates to BaseViewHelper, which creates the progress dialog for this view.
     */
    override fun createProgressDialog(pContext: Context, pMsg: String?): Dialog? {
        return BaseViewHelper.showProgressDialog(this, pMsg, pContext)
    }

    /**
     * Delegates the toast to BaseViewHelper with the given context.
     */
    override fun showToast(pContext: Context, pToastValue: String) {
        BaseViewHelper.showToastMessage(pToastValue, pContext)
    }

    companion object {
        /**
         * Zero, used as the countdown's end value and as the start index for the first digit in
         * fillOtpDigits.
         */
        const val INITIAL_VALUE = 0
    }
}
