/*
 * Collects a new contact's name, email rows and phone rows, validates them, posts them as JSON on
 * a background thread, then stores the returned contact locally and hands it back as the activity
 * result. onCreate wires the first email and phone rows through their bindings, and the add icons
 * validate a row before inflating and appending another with a counted-up id. Text watchers show a
 * row's add icon only when that row is the last one and holds text. onSaveClicked reads every
 * field by child index, so it depends on the layout's child order. The save runs in mScope:
 * submitContact on Dispatchers.IO, then onContactSaved on the main thread, and country picks
 * return through onActivityResult keyed by phone-row position.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.api.AwApiClient
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactMethodDatabase
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.loopj.android.http.AsyncHttpClient
import databinding.ActivityAddNewContactBinding
import databinding.AddNewEmailBinding
import databinding.AddNewPhoneNumberBinding
import app.helpers.AnalyticsTracker
import app.helpers.CommonHelper
import app.helpers.Country
import app.helpers.DialogHelper
import app.helpers.PhoneNumberHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import app.parsers.MessageParser

class  AddNewContactActivity : AppCompatActivity() {

    /**
     * Assigned only inside submitContact after a successful response, then put into the result
     * intent as "entity".
     */
    lateinit var lEntityJDO: EntityJDO
    private val logTag = "AddNewContactActivity"

    /**
     * Main-thread scope created in onCreate and cancelled in onDestroy, so a save still in flight
     * is cancelled when the screen is destroyed.
     */
    private lateinit var mScope: CoroutineScope
    /**
     * Latest save coroutine; onSaveClicked launches a new one only while this one is not active,
     * so repeated taps during a post do not send a second request.
     */
    private var mSaveJob: Job? = null
    private lateinit var mContext: AddNewContactActivity
    /**
     * Number passed in the "current_user_phone_no" extra, or empty; used in onCreate to pick a
     * country and prefill the first phone field.
     */
    private lateinit var mPhoneNumber: String
    /**
     * Counters added to fixed base ids and incremented per inserted row, so each added row gets a
     * distinct id that indexOfRow can match; the first added email row gets base plus 2, the next
     * base plus 3.
     */
    private var emailRowId = 2
    private var phoneRowId = 1
    /**
     * Reassigned for every phone row during a save, so afterwards it holds only the last row's
     * dial code view.
     */
    private var countryCodeView: LatoTextView? = null
    private var prefs: SharedPreferences? = null
    /**
     * Assigned by showProgress and cancelled in onContactSaved; the save coroutine always calls
     * showProgress first, so it is set by then.
     */
    private lateinit var mProgressBar: Dialog
    /**
     * Default country used when the passed number matches no dial code, and for the dial code and
     * flag of every newly added phone row.
     */
    private lateinit var mCountryGeoInfo: Country
    private var contactHelper: CommonHelper? = null
    private lateinit var mPhoneEdit: EditText
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker
    private lateinit var activityAddNewContactBinding: ActivityAddNewContactBinding
    private lateinit var addNewPhoneNumberBinding: AddNewPhoneNumberBinding
    private lateinit var addNewEmailBinding: AddNewEmailBinding


    companion object {
        const val ZERO_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityAddNewContactBinding = ActivityAddNewContactBinding.inflate(layoutInflater)
        setContentView(activityAddNewContactBinding.root)

        // The included first phone and email rows are bound separately so their fields can be
        // reached through their own bindings.
        addNewPhoneNumberBinding = AddNewPhoneNumberBinding.bind(activityAddNewContactBinding.addNewPhoneLayout.root)
        addNewEmailBinding = AddNewEmailBinding.bind(activityAddNewContactBinding.addNewEmailLayout.root)
        contactHelper = CommonHelper(this)
        mContext = this
        val variablesArray = JSONArray()
        // Preferences supply brand_id, account_id and fullAuth_accessToken for the request built
        // later.
        prefs = PreferenceHelper(this).getPreferences()

        mScope = CoroutineScope(Dispatchers.Main)
        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(this)
        mPhoneEdit = findViewById(R.id.phoneTV)!!
        mCountryGeoInfo = Country.getDefault(mContext)
        // A null intent or missing extra gives an empty string, which skips the dial-code matching
        // below and uses the default country.
        mPhoneNumber = if (intent != null && intent.hasExtra("current_user_phone_no")) {
            intent.getStringExtra("current_user_phone_no")!!
        } else ""
        activityAddNewContactBinding.saveTV.setOnClickListener { onSaveClicked() }
        addNewEmailBinding.addEmailIV.setOnClickListener { onAddEmailClicked() }
        // For the first email row, text shows the add icon only when the row is the last child of
        // emailParentLayout. With one row, childCount is 1 and indexOfRow returns 0, so the icon
        // appears; after a row is added the index no longer matches, and clearing the text still
        // hides the icon.
        addNewEmailBinding.emailET?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, i1: Int, i2: Int) {
                AsyncHttpClient.log.e("checking", charSequence.toString())
                if (charSequence.toString() != "") {
                    val linearLayoutDetails = addNewEmailBinding.emailET.parent as RelativeLayout
                    val rowPosition = indexOfRow(linearLayoutDetails, activityAddNewContactBinding.emailParentLayout)
                    if (rowPosition == activityAddNewContactBinding.emailParentLayout.childCount - 1) {
                        addNewEmailBinding.addEmailIV.visibility = View.VISIBLE
                    }
                } else {
                    addNewEmailBinding.addEmailIV.visibility = View.INVISIBLE
                }
            }

        })
        // Prefixes of length 2, 3 and 4 (plus sign and one to three digits) are looked up with
        // indexOf, so the result depends on how Country compares instances; the shortest match
        // wins. For "+447700900123", "+4" is tried first, then "+44".
        val countryDetail: Country = if (!mPhoneNumber.isEmpty()) {
            val parsedPhoneDetails: List<Country> = Country.getAllCountries(mContext)
            var matchedCountry: Country? = null
            if (mPhoneNumber.startsWith("+")) {
                // try the dial code prefixes with one to three digits after the plus sign
                for (i in 2 until 5) {
                    val index = parsedPhoneDetails.indexOf(Country(mPhoneNumber.substring(0, i)))
                    if (index != -1) {
                        matchedCountry = parsedPhoneDetails[index]
                        break
                    }
                }
            }
            matchedCountry ?: mCountryGeoInfo
        } else {
            mCountryGeoInfo
        }
        // replace removes every occurrence of the dial code text, not just a leading one;
        // "+15551234" with "+1" becomes "5551234".
        val formattedPhoneNumber = mPhoneNumber.replace(countryDetail.getDialCode(), "")
        mPhoneEdit.setText(formattedPhoneNumber)
        addNewPhoneNumberBinding.countryCodeTV.text = countryDetail.getDialCode()
        addNewPhoneNumberBinding.countryFlagIV.setImageResource(countryDetail.getFlagResource())
        addNewPhoneNumberBinding.countryFlagIV.setOnClickListener { openDefaultCountryPicker() }
        // Same rule as the email watcher, applied in afterTextChanged: add icon visible only when
        // the first phone row is the last row and not empty.
        addNewPhoneNumberBinding.phoneET.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString() != "") {
                    val linearLayoutDetails = addNewPhoneNumberBinding.phoneET.parent as RelativeLayout
                    val rowPosition = indexOfRow(linearLayoutDetails, activityAddNewContactBinding.phoneNoParentLayout)
                    if (rowPosition == activityAddNewContactBinding.phoneNoParentLayout.childCount - 1) {
                        addNewPhoneNumberBinding.addPhoneIV.visibility = View.VISIBLE
                    }
                } else {
                    addNewPhoneNumberBinding.addPhoneIV.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

        })
        addNewPhoneNumberBinding.addPhoneIV.setOnClickListener { onAddPhoneClicked() }
        activityAddNewContactBinding.backIV.setOnClickListener { onBackPressed() }
    }

    /**
     * Finds the clicked row's position in phoneNoParentLayout by view id; with no match the
     * position stays -1 and is still passed on as the request code and extra.
     */
    fun onCountryCodeClicked(view: View) {
        val child = view as RelativeLayout
        var clickPosition = -1
        for (i in 0 until activityAddNewContactBinding.phoneNoParentLayout.childCount) {
            if (activityAddNewContactBinding.phoneNoParentLayout.getChildAt(i).id == child.id) {
                clickPosition = i
            }
        }
        openCountryCodePicker(clickPosition)
    }

    /**
     * Inflates one email row without attaching it, gives it a unique id, wires it and appends it.
     * The Ref holders start empty and are shared by this row's text watcher and add-icon click
     * handler, which fill them from the row's views.
     */
    private fun addEmailRow() {
        val lAddEmailIV = Ref.ObjectRef<AppCompatImageView>()
        val lEmailErrorTV = Ref.ObjectRef<View>()
        val lEmailDividerView = Ref.ObjectRef<View>()
        val lEmailEditText = Ref.ObjectRef<View>()
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.custom_customer_email, activityAddNewContactBinding.emailParentLayout, false)
        val lParent = rowView as RelativeLayout
        // each email row gets its own id, counted up from a base id
        lParent.id = emailRowId + 2131362553

        emailRowId++

        val lEmailTV = lParent.findViewById<LatoEditText>(R.id.emailTV)
        // The watcher and the click handler below receive the same icon holder, so both refer to
        // this row's add icon.
        lEmailTV?.addTextChangedListener(EmailTextWatcher(lAddEmailIV, lParent, this))

        val lAddEmailView = lParent.findViewById<AppCompatImageView>(R.id.addEmailIV)
        lAddEmailView?.setOnClickListener {
            validateEmailRow(
                lEmailErrorTV,
                lParent,
                lEmailEditText,
                lEmailDividerView,
                lAddEmailIV
            )
        }

        activityAddNewContactBinding.emailParentLayout.addView(lParent)
    }

    /**
     * Looks up this row's views into the shared holders, then validates dial code plus number as
     * one string, such as "+1" and "5551234567" giving "+15551234567". On success it hides this
     * row's add icon, clears any shown error and appends a new row; otherwise it shows the error
     * on this row.
     */
    private fun validatePhoneRow(
        lAddPhoneIV: Ref.ObjectRef<AppCompatImageView>,
        lParent: View,
        lPhoneErrorTV: Ref.ObjectRef<View>,
        lPhoneDividerView: Ref.ObjectRef<View>,
        lPhoneNoEditText: Ref.ObjectRef<View>,
        lCountryCodeTV: Ref.ObjectRef<View>
    ) {
        lAddPhoneIV.element = lParent.findViewById(R.id.addPhoneIV)
        lPhoneErrorTV.element = lParent.findViewById(R.id.phoneErrorTV)
        lPhoneDividerView.element = lParent.findViewById(R.id.phoneDividerView)
        lPhoneNoEditText.element = lParent.findViewById(R.id.phoneTV)
        lCountryCodeTV.element = lParent.findViewById(R.id.countryCodeTV)

        if (!TextUtils.isEmpty((lPhoneNoEditText.element as LatoEditText).text) &&
            isValidPhoneNumber("" + (lCountryCodeTV.element as LatoTextView).text + (lPhoneNoEditText.element as LatoEditText).text)
        ) {
            lAddPhoneIV.element.visibility = View.INVISIBLE
            if ((lPhoneErrorTV.element as LatoTextView).visibility == View.VISIBLE) {
                clearError(lPhoneDividerView.element, lPhoneErrorTV.element as LatoTextView)
            }

            addPhoneRow()

        } else {
            showError(
                lPhoneDividerView.element,
                lPhoneErrorTV.element as LatoTextView,
                "please enter the valid phone number"
            )
        }
    }

    /**
     * Valid email: hides this row's add icon, clears the error and appends a row. An empty or
     * invalid email falls through to the error message.
     */
    private fun validateEmailRow(
        lEmailErrorTV: Ref.ObjectRef<View>,
        lParent: RelativeLayout,
        lEmailEditText: Ref.ObjectRef<View>,
        lEmailDividerView: Ref.ObjectRef<View>,
        lAddEmailIV: Ref.ObjectRef<AppCompatImageView>
    ) {
        lEmailErrorTV.element = lParent.findViewById(R.id.emailErrorTV)
        lEmailEditText.element = lParent.findViewById(R.id.emailTV)
        lEmailDividerView.element = lParent.findViewById(R.id.emailDividerView)
        lAddEmailIV.element = lParent.findViewById(R.id.addEmailIV)
        if (!TextUtils.isEmpty((lEmailEditText.element as LatoEditText).text.toString())) {
            val lEmail = (lEmailEditText.element as LatoEditText).text.toString()
            if (CommonHelper.isValidEmail(lEmail)) {
                lAddEmailIV.element.visibility = View.INVISIBLE
                clearError(lEmailDividerView.element, lEmailErrorTV.element as LatoTextView)
                addEmailRow()
                return
            }
        }
        showError(
            lEmailDividerView.element,
            lEmailErrorTV.element as LatoTextView,
            "please enter the valid email id"
        )
    }

    /**
     * Handles the add icon of the first email row. The empty message passed to showError keeps
     * whatever error text the layout already has.
     */
    private fun onAddEmailClicked() {
        if (addNewEmailBinding.emailET!!.text.toString() != "") {
            val lEmail = addNewEmailBinding.emailET?.text.toString()
            if (CommonHelper.isValidEmail(lEmail)) {
                addNewEmailBinding.addEmailIV.visibility = View.INVISIBLE
                clearError(addNewEmailBinding.emailETView, addNewEmailBinding.emailErrorTextView)
                addEmailRow()
                return
            }
        }
        showError(addNewEmailBinding.emailETView, addNewEmailBinding.emailErrorTextView, "")
    }

    /**
     * Handles the add icon of the first phone row with the same rule as validatePhoneRow.
     */
    private fun onAddPhoneClicked() {
        if (isValidPhoneNumber("" + addNewPhoneNumberBinding.countryCodeTV.text + addNewPhoneNumberBinding.phoneET.text)) {
            addNewPhoneNumberBinding.addPhoneIV.visibility = View.INVISIBLE
            clearError(addNewPhoneNumberBinding.phoneETView, addNewPhoneNumberBinding.phoneNoErrorTV)
            addPhoneRow()
        } else {
            showError(
                addNewPhoneNumberBinding.phoneETView,
                addNewPhoneNumberBinding.phoneNoErrorTV,
                "please enter the valid phone number"
            )
        }
    }

    /**
     * Requires a connection, then a valid first phone row, before the name is checked. Child 0 of
     * contactDetailsLayout is the name block (1 edit text, 2 divider, 3 error text), child 1 the
     * email list and child 2 the phone list. The name is split at its first space: "Ada Lovelace
     * King" gives firstName "Ada" and lastName "Lovelace King", and a single word gives only
     * firstName.
     */
    private fun onSaveClicked() {
        val activeNetworkInfo =
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected)) {
            DialogHelper.showToast(this, "There is no internet connection")
            return
        }
        // The first phone row is checked here, and its error is shown by the else branch at the
        // end.
        if (isValidPhoneNumber("" + addNewPhoneNumberBinding.countryCodeTV.text + addNewPhoneNumberBinding.phoneET.text)) {
            var lJsonObject: JSONObject? = null

            val lInnerGrid = activityAddNewContactBinding.contactDetailsLayout.getChildAt(0) as RelativeLayout
            val lContactNameEditText = lInnerGrid.getChildAt(1) as LatoEditText
            var lErrorDivider = lInnerGrid.getChildAt(2) as View
            var lContactNameErrorTV = lInnerGrid.getChildAt(3) as LatoTextView
            val lContactArray = JSONArray()

            if (!TextUtils.isEmpty(lContactNameEditText.text.toString())) {
                clearError(
                    lErrorDivider,
                    lContactNameErrorTV
                )
                lJsonObject = JSONObject()
                val lContactName = lContactNameEditText.text.toString().trim()
                if (lContactName.toString().contains(" ")) {
                    val lWhiteSpacePosition = lContactName.toString().indexOf(" ")
                    val lFirstName = lContactName.toString().substring(0, lWhiteSpacePosition)
                    lJsonObject.put("firstName", lFirstName)
                    val lLastName = lContactName.toString().substring(
                        lWhiteSpacePosition + 1, lContactName.toString().length
                    )
                    lJsonObject.put("lastName", lLastName)

                } else {
                    lJsonObject.put("firstName", lContactName.toString())
                }

                lJsonObject.put("brandId", prefs!!.getString("brand_id", ""))

                val lInnerGridOfContactsEmails = activityAddNewContactBinding.contactDetailsLayout.getChildAt(1) as LinearLayout
                val totalEmailRows = lInnerGridOfContactsEmails.childCount
                var lErrorMessage = ""
                var lIsValid = false
                // Each email row holds its edit text at child 2, its divider at 3 and its error
                // text at 4. Errors are cleared before checking, and empty rows are skipped. The
                // first invalid or duplicate email stops the loop, and because the divider and
                // error variables still point at that row, the error is shown there. lIsValid
                // being true means a failure was found.
                for (i in 0 until totalEmailRows) {
                    val lEmailParent =
                        lInnerGridOfContactsEmails.getChildAt(i) as RelativeLayout
                    val lEmailEditText = lEmailParent.getChildAt(2) as LatoEditText
                    lErrorDivider = lEmailParent.getChildAt(3)
                    lContactNameErrorTV = lEmailParent.getChildAt(4) as LatoTextView
                    val mEmail = lEmailEditText.text.toString().trim()
                    val mEmailObject: JSONObject
                    clearError(
                        lErrorDivider,
                        lContactNameErrorTV
                    )
                    if (mEmail.trim() != "") {
                        if (CommonHelper.isValidEmail(mEmail)) {
                            val hasEmail = hasContactMethodValue(mEmail, lContactArray)
                            if (!hasEmail) {
                                mEmailObject = JSONObject()
                                mEmailObject.put("type", "email")
                                mEmailObject.put("title", "")
                                mEmailObject.put("value", mEmail)
                                lContactArray.put(mEmailObject)
                            } else {
                                lErrorMessage = "this email id is already exist"
                                lIsValid = true
                                break
                            }
                        } else {
                            lErrorMessage = "please enter the valid email id"
                            lIsValid = true
                            break
                        }
                    }
                }
                if (lIsValid) {
                    showError(
                        lErrorDivider,
                        lContactNameErrorTV,
                        lErrorMessage
                    )
                    return
                }

                // Each phone row's child 2 is an inner group holding the flag (0), dial code (1)
                // and number (2); divider and error text are the row's children 3 and 4.
                val lInnerGridOfContactsPhones = activityAddNewContactBinding.contactDetailsLayout.getChildAt(2) as LinearLayout
                val totalPhoneRows = lInnerGridOfContactsPhones.childCount
                for (i in 0 until totalPhoneRows) {
                    val lPhoneParent = lInnerGridOfContactsPhones
                        .getChildAt(i) as RelativeLayout
                    val lPhoneParentElements = lPhoneParent.getChildAt(2) as RelativeLayout

                    countryCodeView = lPhoneParentElements
                        .getChildAt(1) as LatoTextView
                    val lContactsPhone = lPhoneParentElements
                        .getChildAt(2) as LatoEditText
                    lErrorDivider = lPhoneParent.getChildAt(3)
                    lContactNameErrorTV = lPhoneParent.getChildAt(4) as LatoTextView
                    // The stored value is dial code plus number, each trimmed; "+44" and "
                    // 7700900123" give "+447700900123".
                    val mPhoneNumber = countryCodeView?.text.toString().trim() + lContactsPhone.text.toString().trim()
                    val mPhoneObject: JSONObject
                    clearError(
                        lErrorDivider,
                        lContactNameErrorTV
                    )
                    // A row with an empty number is skipped without an error, whatever its dial
                    // code.
                    if (lContactsPhone.text.toString().trim() != "") {
                        if (isValidPhoneNumber(mPhoneNumber)) {
                            val hasPhoneNumber = hasContactMethodValue(
                                mPhoneNumber,
                                lContactArray
                            )
                            if (!hasPhoneNumber) {
                                mPhoneObject = JSONObject()
                                mPhoneObject.put("type", "phone")
                                mPhoneObject.put("title", "")
                                mPhoneObject.put("value", mPhoneNumber.trim())
                                lContactArray.put(mPhoneObject)
                            } else {
                                lErrorMessage = "this phone number is already exists"
                                lIsValid = true
                                break
                            }
                        } else {
                            lErrorMessage = "please enter the valid phone number "
                            lIsValid = true
                            break
                        }
                    }
                }
                if (lIsValid) {
                    showError(
                        lErrorDivider,
                        lContactNameErrorTV,
                        lErrorMessage
                    )
                    return
                }
                lJsonObject.put("contactMethods", lContactArray)
                lJsonObject.put("category", "person")
                lJsonObject.put("type", "contact")
                // put replaces the brandId value written earlier under the same key.
                lJsonObject.put("brandId", prefs?.getString("brand_id", ""))
                lJsonObject.put("source", "android")
                lJsonObject.put("verifiedSource", "client")
                lJsonObject.put("isVerified", "true")


            } else {
                // An empty name leaves lJsonObject null, so no request is launched below.
                showError(
                    lErrorDivider,
                    lContactNameErrorTV,
                    "please enter the valid name "
                )
            }
            // The body is wrapped for the coroutine. showProgress runs on the main thread,
            // submitContact on the IO dispatcher, and the result returns to the main thread.
            // CancellationException is rethrown so a scope cancelled in onDestroy is not reported
            // or followed by onContactSaved. Any other exception, such as a JSON parse error, is
            // reported and treated as a failed save.
            val jsonObjectRef = Ref.ObjectRef<JSONObject>()
            jsonObjectRef.element = lJsonObject
            if (jsonObjectRef.element != null && mSaveJob?.isActive != true) {
                mSaveJob = mScope.launch {
                    try {
                        showProgress()
                        val lRet = withContext(Dispatchers.IO) {
                            submitContact(jsonObjectRef.element.toString())
                        }
                        onContactSaved(lRet)
                    } catch (e:Exception){
                        if (e is CancellationException) throw e
                        SentryLogger.SentryReporter.reportException(e)
                        onContactSaved("Something went wrong")
                    }
                }
            }
        } else {
            showError(
                addNewPhoneNumberBinding.phoneETView,
                addNewPhoneNumberBinding.phoneNoErrorTV,
                "please enter the valid phone number"
            )
        }
    }

    /**
     * Opens the picker for the row at position 0 of phoneNoParentLayout.
     */
    fun openDefaultCountryPicker() {
        openCountryCodePicker(0)
    }

    /**
     * Inflates one phone row, gives it a unique id, and sets its dial code and flag from
     * mCountryGeoInfo rather than from any country chosen on earlier rows. Its flag opens the
     * picker for this row's position, and its add icon runs validatePhoneRow with this row's
     * holders.
     */
    private fun addPhoneRow() {
        val lCountryCodeTV = Ref.ObjectRef<View>()
        val lAddPhoneIV = Ref.ObjectRef<AppCompatImageView>()
        val lPhoneErrorTV = Ref.ObjectRef<View>()
        val lPhoneDividerView = Ref.ObjectRef<View>()
        val lPhoneNoEditText = Ref.ObjectRef<View>()
        val rowInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView: View? = rowInflater.inflate(R.layout.add_new_phone_number, activityAddNewContactBinding.phoneNoParentLayout, false)
        // each phone row gets its own id, counted up from a base id
        rowView?.id = phoneRowId + 2131363726
        phoneRowId++
        rowView!!
        val countryCodeTextView = rowView.findViewById<LatoTextView>(R.id.countryCodeTV)!!
        // consume taps on the dial code label
        countryCodeTextView.setOnClickListener { }
        val flagView = rowView.findViewById<AppCompatImageView>(R.id.countryFlagIV)!!
        flagView.setOnClickListener { onCountryCodeClicked(rowView) }
        val addPhoneIV = rowView.findViewById<AppCompatImageView>(R.id.addPhoneIV)!!
        addPhoneIV.setOnClickListener {
            validatePhoneRow(lAddPhoneIV, rowView, lPhoneErrorTV, lPhoneDividerView, lPhoneNoEditText, lCountryCodeTV)
        }
        val defaultCountryName = mCountryGeoInfo.getDialCode()
        val countryCodeText = rowView.findViewById<LatoTextView>(R.id.countryCodeTV)!!
        countryCodeText.text = defaultCountryName
        val defaultCountryHdpi =
            mCountryGeoInfo.getFlagResource()

        val defaultCountryFlag = rowView.findViewById<AppCompatImageView>(R.id.countryFlagIV)!!
        defaultCountryFlag.setImageResource(defaultCountryHdpi)

        val phoneEditTextView = rowView.findViewById<LatoEditText>(R.id.phoneTV)!!

        phoneEditTextView.addTextChangedListener(
            PhoneTextWatcher(
                lAddPhoneIV,
                rowView,
                this
            )
        )
        activityAddNewContactBinding.phoneNoParentLayout.addView(rowView)

    }

    /**
     * Also reached from onContactSaved, so every save outcome closes the screen with this
     * animation; a successful result has already been set by submitContact.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
        overridePendingTransition(R.anim.animation_leave, R.anim.move_right)
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(enterAnim, exitAnim)
    }

    override fun onDestroy() {
        mScope.cancel()
        super.onDestroy()
    }


    /**
     * The picker returns the row position it was opened with; position, dial code and flag
     * resource default to 0 when absent. The row's inner group (child 2) holds the flag at child 0
     * and the dial code at child 1, matching the order onSaveClicked reads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {
            val clickedPosition = data.getIntExtra("selected_position", 0)
            val parentElements = activityAddNewContactBinding.phoneNoParentLayout.getChildAt(clickedPosition) as ViewGroup
            val secondParentElements = parentElements.getChildAt(2) as ViewGroup
            val countryCode = secondParentElements.getChildAt(1) as LatoTextView
            countryCode.text = data.getStringExtra("country_code")
            val firstParentElements = activityAddNewContactBinding.phoneNoParentLayout.getChildAt(data.getIntExtra("selected_position", 0)) as ViewGroup
            val secondParentElementsFlag = firstParentElements.getChildAt(2) as ViewGroup
            val countryFlag = secondParentElementsFlag.getChildAt(0) as AppCompatImageView
            countryFlag.setImageResource(data.getIntExtra("country_flag", 0))
        }
    }

    /**
     * Only the first element of the pair returned by parsePhoneNumber is used.
     */
    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        val mPhoneNumberHelper = PhoneNumberHelper.getInstance(this)
        return mPhoneNumberHelper.parsePhoneNumber(phoneNumber).first
    }

    /**
     * The row position serves both as the request code and as the "selected_position" extra echoed
     * back to onActivityResult.
     */
    private fun openCountryCodePicker(position: Int) {
        val intent = Intent(this, ShowCountryCodeActivity::class.java)
            .putExtra("selected_position", position)
        startActivityForResult(intent, position)
        super@AddNewContactActivity.overridePendingTransition(
            R.anim.anim_show_country_code_slide_in,
            R.anim.anim_show_country_code_slide_out
        )
    }

    /**
     * Finds the row that holds the focused view and shows this row's add icon only when that row
     * is the last in emailParentLayout. It depends on the edited field having focus while its text
     * changes.
     */
    class EmailTextWatcher(
        private val iconRef: Ref.ObjectRef<AppCompatImageView>,
        private val view: View,
        private val activity: AddNewContactActivity
    ) : TextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            AsyncHttpClient.log.e("checking", editable.toString())
            val emailIcon = view.findViewById<AppCompatImageView>(R.id.addEmailIV)

            iconRef.element = emailIcon
            if (editable.toString() != "") {
                val linearLayoutDetails = view.findFocus().parent as RelativeLayout
                val lEmailsLayout = activity.activityAddNewContactBinding.emailParentLayout
                val rowPosition = activity.indexOfRow(
                    linearLayoutDetails,
                    lEmailsLayout
                )

                if (rowPosition == activity.activityAddNewContactBinding.emailParentLayout.childCount - 1) {
                    iconRef.element.visibility = View.VISIBLE
                }
            } else {
                iconRef.element.visibility = View.INVISIBLE
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, start: Int, i1: Int, i2: Int) {

        }
    }

    /**
     * Same rule as the email watcher; parent.parent is used because the number field sits inside
     * the row's inner group, one level below the row.
     */
    class PhoneTextWatcher(
        private val view: Ref.ObjectRef<AppCompatImageView>,
        private val viewRoot: View,
        private val activity: AddNewContactActivity
    ) : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            view.element = viewRoot.findViewById(R.id.addPhoneIV)
            if (editable.toString().length > 0) {
                val linearLayoutDetails = viewRoot.findFocus().parent.parent as RelativeLayout
                val rowPosition = activity.indexOfRow(
                    linearLayoutDetails, activity.activityAddNewContactBinding.phoneNoParentLayout
                )

                if (rowPosition == activity.activityAddNewContactBinding.phoneNoParentLayout.childCount - 1) {
                    view.element.visibility = View.VISIBLE
                }
            } else {
                view.element.visibility = View.INVISIBLE
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, start: Int, i1: Int, i2: Int) {

        }
    }


    /**
     * Marks the divider with the error colour and shows the error text, replacing the text only
     * when message is non-empty.
     */
    private fun showError(view: View, viewError: LatoTextView, message: String) {
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.text_color_28a4fd))
        viewError.visibility = View.VISIBLE
        if (message != ""){
            viewError.text = message
        }
    }

    /**
     * Acts only when the error is visible, resetting the divider colour and removing the error
     * from layout with GONE.
     */
    private fun clearError(view: View, viewError: LatoTextView) {
        if (viewError.visibility == View.VISIBLE) {
            view.setBackgroundColor(this.resources.getColor(R.color.secondary_text_color))
            viewError.visibility = View.GONE
        }
    }

    /**
     * Linear scan of the collected methods; the "value" field is compared with equals, so a match
     * must be exact.
     */
    private fun hasContactMethodValue(contact: String, contactMethods: JSONArray): Boolean {
        return (0 until contactMethods.length())
            .map { contactMethods.get(it) as JSONObject }
            .any { it["value"] == contact }
    }

    private fun showProgress() {
        mProgressBar = DialogHelper.showMessageDialog(mContext, "Adding Contact...")
    }

    /**
     * Success is recognised only by the exact string submitContact returns; in that case a
     * "CONTACTS" broadcast is sent. Either way the result is shown as a toast and the screen
     * closes.
     */
    private fun onContactSaved(result: String) {
        mProgressBar.cancel()

        if (result == "contact added successfully") {
            mGoogleAnalyticsHelper.logEvent("Add Peer", "Success", "")
            val intent = Intent("CONTACTS")
            sendBroadcast(intent)
        } else {
            mGoogleAnalyticsHelper.logEvent("Add Peer", "Failure", "")
        }

        DialogHelper.showToast(mContext, result)
        onBackPressed()
    }

    /**
     * Matches rows by view id. An id that is not found also yields 0, which cannot be told apart
     * from the first row.
     */
    private fun  indexOfRow(childRow: RelativeLayout, parent: LinearLayout): Int {
        val childCount = parent.childCount

        for (childPosition in 0 until childCount) {
            if (parent.getChildAt(childPosition).id == childRow.id) {
                val lString = "the currnent layout position is $childPosition"
                Log.d(logTag, lString)
                return childPosition
            }
        }
        return 0
    }

    /**
     * Runs on the IO dispatcher. Only status 200, 201 and 409 are parsed, and any other code
     * returns the default message. With "ok" true, the customer is parsed, saved into the contact
     * and contact-method tables, converted to an entity from the first parsed contact, and set as
     * the RESULT_OK result. Otherwise "isContactExists" chooses the duplicate message, and a
     * missing key throws into the caller's catch.
     */
    private fun  submitContact(postString: String): String {
        val apiContact = AwApiClient.createCustomer(
            prefs!!.getString("account_id", ""), postString, prefs!!.getString("fullAuth_accessToken", "")
        )
        var message: String = "Something went wrong"
        if (apiContact.responseStatusCode == 200 || apiContact.responseStatusCode == 201 || apiContact.responseStatusCode == 409) {
            val responseString = apiContact.responseData
            val resObject: JSONObject = JSONObject(responseString)
            val isProcessed: Boolean = resObject.getBoolean("ok")
            if (isProcessed) {
                val customerResponse: JSONObject = resObject.getJSONObject("data").getJSONObject("customer")
                val list = MessageParser.parseContactCollection(customerResponse.toString(), EntityJDO.ContactType.CUSTOMER, false)
                val addPeerTable = ContactTable(mContext)
                addPeerTable.insertContacts(list.contactList)
                val addPeerEmailDatabase = ContactMethodDatabase(mContext)
                addPeerEmailDatabase.insertContactMethods(list.contactMethodList)
                val intent = Intent()
                lEntityJDO = CommonHelper.contactToEntity(list.contactList.get(0) as Contact)
                lEntityJDO.setType(EntityJDO.EntityType.CONTACT)
                lEntityJDO.setUserType(EntityJDO.ContactType.CUSTOMER)
                intent.putExtra("entity", lEntityJDO)
                intent.putExtra("is_profile_updated_successfully", true)
                setResult(Activity.RESULT_OK, intent)
                message = "contact added successfully"
            } else if (resObject.getBoolean("isContactExists")) {
                message = "contact already exist"
            }
        }
        return message
    }

}
