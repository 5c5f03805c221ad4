/*
 * Shows the manage-business-account screen and opens its sub-screens. onCreate inflates the
 * layout, loads the shared preferences, event properties and analytics tracker into fields, sets
 * the title, and attaches click listeners to the contact, toolbar, business-hours and billing
 * views. The companion holds extension functions on the activity. Each one starts the next
 * activity with a right-to-left slide, and all but the account-details one log an analytics event
 * first. They read the lateinit fields, so they can only run after onCreate has set them. Back
 * navigation finishes with the opposite slide.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import app.config2.Endpoints
import databinding.ActivityManageBusinessAccountBinding
import app.helpers.AnalyticsTracker
import app.helpers.DialogHelper
import app.helpers.EventTracker
import app.helpers.PreferenceHelper
import app.ui.listeners.ActivityClickListener
import app.ui.listeners.MiscClickListener
import app.ui.listeners.ToolbarClickListener
import app.util.UrlBuilder

class ManageBusinessAccountActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun ManageBusinessAccountActivity.onBusinessHoursClick() {
            mGoogleAnalyticsHelper.logEvent("Business Hours Viewed", "Business Hours Viewed", "")
            val intent = Intent(this, EditWorkingWorkActivity::class.java)
            intent.putExtra("business_hours", true)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }

        @JvmStatic
        fun ManageBusinessAccountActivity.onBillingClick() {
            // Connectivity is checked before anything is logged or started. With no active or
            // connected network, only a toast appears and no analytics or event is sent.
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                mGoogleAnalyticsHelper.logEvent("Billing Viewed", "Billing Viewed", "")
                // mMap comes from EventTracker.getEventProperties in onCreate and is sent along
                // with this event.
                EventTracker(this).trackEvent("Terms and Condition", mMap)
                AnalyticsTracker.getInstance(this)
                    .logScreenView("Billing Screen")
                val billingIntent = Intent(this, WebviewActivity::class.java)
                billingIntent.putExtra("web_view_title", "Billing")
                // MOBILE_BILLING_URL?uniquePin=<asset_account_id>&brandId=<brand_id>, as the More
                // tab builds it.
                billingIntent.putExtra(
                    "web_view_url",
                    UrlBuilder.getPrefixedPref(
                        mPreference, "brand_id", "", StringBuilder().append(Endpoints.mobileBillingUrl).append("?uniquePin=")
                            .append(
                                mPreference.getString(
                                    "asset_account_id", ""
                                )
                            ).append("&brandId=")
                    )
                )
                billingIntent.putExtra("web_view_download", false)
                startActivity(billingIntent)
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            } else {
                DialogHelper.showToast(this, "There is no internet connection")
            }
        }

        /**
         * Unlike billing, this opens the next screen with no network check.
         */
        @JvmStatic
        fun ManageBusinessAccountActivity.onAccountDetailsClick() {
            mGoogleAnalyticsHelper.logEvent("Account Details Viewed", "Account Details Viewed", "")
            val intent = Intent(this, AccountDetailsActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }
    }

    /**
     * These are set in onCreate and used by the companion's click functions. Those functions fail
     * with an uninitialized-property error if they run before onCreate.
     */
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker
    private lateinit var mPreference: SharedPreferences
    lateinit var mMap: Map<String, String>
    /**
     * finish is called explicitly after super so the closing transition can be replaced with the
     * left-to-right slide that mirrors the opening one.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityManageBusinessAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mPreference = PreferenceHelper(this).getPreferences()
        mMap = EventTracker(this).getEventProperties()
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(this)

        binding.titleText.setText(R.string.manage_business_account)

        val contactUsListener = ActivityClickListener(this, 5)
        binding.contactUsButton.setOnClickListener(contactUsListener)

        val decorView = window.decorView
        val currentFlags = decorView.systemUiVisibility
        // This clears the light-status-bar bit that was set just above, so the layout-fullscreen
        // flag survives but the light bit does not. For flags LIGHT or FULLSCREEN, a bitwise and
        // with the inverse of LIGHT leaves only FULLSCREEN.
        val newFlags = currentFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        decorView.systemUiVisibility = newFlags

        // The button is hidden but still gets a listener below, so it only reacts if something
        // makes it visible again.
        binding.toolbarActionButton.visibility = View.GONE

        val toolbarListener = ToolbarClickListener(this, 11)
        binding.toolbarActionButton.setOnClickListener(toolbarListener)

        val businessHoursListener = ActivityClickHandler(this, 7)
        binding.businessHoursLayout.setOnClickListener(businessHoursListener)

        val billingListener = MiscClickListener(this, 8)
        binding.billingLayout.setOnClickListener(billingListener)
    }

}
