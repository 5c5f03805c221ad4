/*
 * Loads the business profile for the account stored in shared preferences and shows it, or shows
 * an error with a retry button. onCreate reads the token and ids, checks connectivity, then on the
 * main thread shows the loading state, runs fetchAccountDetails on the IO dispatcher and passes
 * its result to applyDetails. The two halves share a string map keyed by the key fields: success
 * is "true" or "false", the error message is always present, and company name, phone, email and
 * address appear only when the response had them. The launched job is kept in loadJob and
 * cancelled in onDestroy.
 */
package com.dalsanix.anywhereworks.activity

import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import app.config2.Endpoints
import databinding.AccountDetailsBinding
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import app.ui.listeners.ActivityActionClickListener
import app.ui.listeners.BackNavigationClickListener
import org.json.JSONException
import org.json.JSONObject

class AccountDetailsActivity : AppCompatActivity() {

    private lateinit var binding: AccountDetailsBinding
    /**
     * The scope used in onCreate is not tied to the lifecycle, so this handle is the only way the
     * load is stopped when the activity is destroyed.
     */
    private var loadJob: Job? = null
    /**
     * These are keys of the map passed from fetchAccountDetails to applyDetails, not names in the
     * JSON response.
     */
    private val keyCompanyName = "company_name"
    private val keyAddress = "address"
    private val keyEmail = "email"
    private val keyPhone = "phone"
    private val keySuccess = "success"
    private val keyErrorMessage = "error_message"


    /**
     * Used for every failure except a request that was never answered: a non-200 status, a body
     * that is not JSON, success false, or no companyName.
     */
    private val messageNoBusinessInfo = "Account doesn't have business info"

    private val messageNoConnection = "Please check your internet connection"
    private val messageGenericError = "Something went wrong"

    companion object {
        const val ZERO_VALUE = 0

        /**
         * Blocking network call and JSON parsing, so it is run on the IO dispatcher; it reads only
         * the activity's key and message fields, not its views.
         */
        private fun fetchAccountDetails(
            activity: AccountDetailsActivity,
            accessToken: String,
            brandId: String,
            assetAccountId: String
        ): Map<String, String> {
            val details: MutableMap<String, String> = mutableMapOf()
            var httpHelper = HttpHelper()
            // brandId is appended right after the endpoint and assetAccountId as the uniquePin
            // parameter, both as given.
            httpHelper.setURL(Endpoints.businessInfoByBrandUrl + brandId + "&uniquePin=" + assetAccountId)
            httpHelper.setRequestMethod(HttpMethod.GET)
            httpHelper.setPayload(null)
            val headers = HashMap<String, String>()
            headers["Authorization"] = "Bearer $accessToken"
            headers["Content-Type"] = "application/json"
            httpHelper.setHeaders(headers)
            try {
                // On IOException the assignment never happens, so the original request object is
                // kept and its status is read below.
                httpHelper = HttpConnectionUtil.sendRequest(httpHelper)
            } catch (e: IOException) {
                SentryLogger.SentryReporter.reportException(e)
                e.printStackTrace()
            }
            // Set to failure first, so every path that does not reach a companyName reports "no
            // business info", including a non-200 status or a response with success false; a
            // request that could not be sent (status 0) reports the generic error.
            details[activity.keySuccess] = "false"
            details[activity.keyErrorMessage] = activity.messageNoBusinessInfo
            val status = httpHelper.getResponseStatusCode()
            if (status == 200) {
                val data = httpHelper.getResponseData()
                // A 200 response whose body is not valid JSON returns the preset failure map.
                val json = try { JSONObject(data) } catch (e: JSONException) { return details }
                // A missing or false success flag leaves the preset failure, so any fields in such
                // a response are ignored.
                if (json.has("success") && json.getBoolean("success")) {
                    // Only companyName turns the result into success; phone, email and address
                    // alone still leave success "false", and applyDetails then ignores them.
                    if (json.has("companyName")) {
                        details[activity.keyCompanyName] = json.getString("companyName")
                        details[activity.keySuccess] = "true"
                    }
                    if (json.has("phoneNumber")) {
                        details[activity.keyPhone] = json.getString("phoneNumber")
                    }
                    if (json.has("email")) {
                        details[activity.keyEmail] = json.getString("email")
                    }
                    if (json.has("address")) {
                        // Fields are joined in a fixed order, each followed by ", ", and trimEnd
                        // removes only the trailing space: City "Austin" and State "TX" give
                        // "Austin, TX, " and then "Austin, TX,", and an empty address object gives
                        // "".
                        val addresses = StringBuilder()
                        val address: JSONObject = json.getJSONObject("address")
                        if (address.has("Statement Name 1")) {
                            addresses.append(address.getString("Statement Name 1"))
                            addresses.append(", ")
                        }
                        if (address.has("Statement Name 2")) {
                            addresses.append(address.getString("Statement Name 2"))
                            addresses.append(", ")
                        }
                        if (address.has("Statement Address 1")) {
                            addresses.append(address.getString("Statement Address 1"))
                            addresses.append(", ")
                        }
                        if (address.has("Statement Address 2")) {
                            addresses.append(address.getString("Statement Address 2"))
                            addresses.append(", ")
                        }
                        if (address.has("Statement City")) {
                            addresses.append(address.getString("Statement City"))
                            addresses.append(", ")
                        }
                        if (address.has("Statement State")) {
                            addresses.append(address.getString("Statement State"))
                            addresses.append(", ")
                        }
                        if (address.has("Statement Country")) {
                            addresses.append(address.getString("Statement Country"))
                            addresses.append(", ")
                        }
                        if (address.has("Statement ZIP")) {
                            addresses.append(address.getString("Statement ZIP"))
                            addresses.append(", ")
                        }
                        details[activity.keyAddress] = addresses.trimEnd().toString()
                    }
                }
            } else {
                // Status 0 counts as no response and gets the generic message; any other status,
                // such as 404, gets the no-business-info message.
                details[activity.keyErrorMessage] =
                    if (status == 0) activity.messageGenericError else activity.messageNoBusinessInfo
            }
            return details
        }

        private fun getNoConnectionMessage(activity: AccountDetailsActivity): String {
            return activity.messageNoConnection
        }

        private fun showError(activity: AccountDetailsActivity, errorMessage: String) {
            activity.showErrorMessage(errorMessage)
        }

        /**
         * Shows the status container with the retry button hidden; statusText visibility is not
         * changed here.
         */
        private fun showLoading(activity: AccountDetailsActivity) {
            val b = activity.binding
            b.statusContainer.visibility = View.VISIBLE
            b.retryButton.visibility = View.GONE
        }

        /**
         * Runs on the main thread after the fetch, and either fills the detail views or falls
         * through to the error display.
         */
        private fun applyDetails(
            activity: AccountDetailsActivity,
            result: Map<String, String>
        ) {
            val b = activity.binding
            if (result.containsKey(activity.keySuccess)) {
                // containsKey above makes the value present; toBoolean returns true only for
                // "true" in any letter case.
                val boolResult = checkNotNull(result[activity.keySuccess]) { "false" }.toBoolean()
                if (boolResult) {
                    // Each optional field either sets its text or hides its view, so views without
                    // data take up no space.
                    if (result.containsKey(activity.keyAddress)) {
                        b.addressText.text = result[activity.keyAddress]
                    } else {
                        b.addressText.visibility = View.GONE
                    }
                    if (result.containsKey(activity.keyEmail)) {
                        b.emailText.text = result[activity.keyEmail]
                    } else {
                        b.emailText.visibility = View.GONE
                    }
                    if (result.containsKey(activity.keyPhone)) {
                        b.phoneText.text = result[activity.keyPhone]
                    } else {
                        b.phoneText.visibility = View.GONE
                    }
                    if (result.containsKey(activity.keyCompanyName)) {
                        b.companyNameText.text = result[activity.keyCompanyName]
                        // Hiding the status container here removes the loading state, leaving only
                        // the details.
                        b.statusContainer.visibility = View.GONE
                    } else {
                        b.companyNameText.visibility = View.GONE
                    }
                    // Returning here skips the error display below, which is reached when success
                    // is missing or false.
                    return
                }
            }
            // Falls back to the generic message if the map has no error entry.
            val messageToShow = (result[activity.keyErrorMessage]
                ?: activity.messageGenericError)
            activity.showErrorMessage(messageToShow)
        }
    }

    /**
     * Hides the details and shows the status text with a retry button; used both for the
     * no-connection case and for failed loads.
     */
    private fun showErrorMessage(messageToShow: String) {
        binding.statusText.text = messageToShow
        binding.detailsContainer.visibility = View.GONE
        binding.statusText.visibility = View.VISIBLE
        binding.statusContainer.visibility = View.VISIBLE
        binding.retryButton.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Slides the screen out to the right as it closes.
        overridePendingTransition(R.anim.stay,
            R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Lets the layout draw under the status bar and switches the status bar to dark icons.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val prefs: SharedPreferences = PreferenceHelper(this).getPreferences()
        val accessToken: String = prefs.getString("fullAuth_accessToken", "").toString()
        val brandId: String = prefs.getString("brand_id", "").toString()
        val assetAccountId: String =
            prefs.getString("asset_account_id", "").toString()
        binding.titleText.setText(R.string.title_account_details)
        binding.backButton.setOnClickListener(BackNavigationClickListener(this, 1))
        binding.retryButton.setOnClickListener(ActivityActionClickListener(this, 1))
        // Runs on the main thread; only the request itself goes to the IO dispatcher
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            // Connectivity is checked first, so with no active network no request is made and the
            // no-connection message appears with the retry button.
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            val isConnected = (activeNetwork != null
                    && activeNetwork.isConnected)

            if (!isConnected) {
                showError(this@AccountDetailsActivity, getNoConnectionMessage(this@AccountDetailsActivity))
            } else {
                showLoading(this@AccountDetailsActivity)
                // async followed at once by await suspends this main-thread coroutine until the
                // fetch finishes on IO, without blocking the UI thread.
                val lData = async(Dispatchers.IO) {
                    fetchAccountDetails(this@AccountDetailsActivity, accessToken, brandId, assetAccountId)
                }.await()
                applyDetails(this@AccountDetailsActivity, lData)
            }
        }
    }

}
