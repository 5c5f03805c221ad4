/*
 * Backs a "more" screen. The init block reads the current user entity from preferences, fills
 * missing geo data and contact methods from the local contact tables, and sends the name, online
 * flag, formatted location and primary phone to the view. Click handlers for billing, help,
 * referral and notifications each open an activity through a shared transition helper. Billing and
 * referral first check connectivity and show a toast when offline.
 */
package app.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.util.Log
import app.config2.Endpoints
import app.helpers.AnalyticsTracker
import app.helpers.BrandingAdminChecker
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.EventTracker
import app.helpers.PreferenceHelper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.WebviewActivity
import com.dalsanix.anywhereworks.database.ContactMethodDatabase
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.`object`.EntityJDO
import contracts.EntityView
import org.json.JSONException
import org.json.JSONObject

class MoreFragmentPresenter(private val context: Context, private val view: EntityView) {
    private val tag = "MoreFragmentPresenter"
    private var preferences: SharedPreferences? = null
    private var online = false
    private var trackingParams: HashMap<String, String>? = null
    /**
     * When geo data is missing, init replaces this entity with the copy from the contact table, so
     * later steps work on that copy rather than the one read from preferences.
     */
    private lateinit var entity: EntityJDO
    private val analytics = AnalyticsTracker.getInstance(context)

    init {
        preferences = PreferenceHelper(context).preferences
        trackingParams = EventTracker(context).eventProperties
        entity = CommonHelper(context).readCurrentUser(preferences)

        // Reloads the contact by id only when geo data is null or empty. If getContactById throws,
        // the catch keeps the entity read from preferences, because the assignment is never
        // reached.
        if (entity.geoData == null || entity.geoData
                .equals("", ignoreCase = true)
        ) {
            try {
                Log.d(tag, "Entity Value " + entity.id)
                val contactTable = ContactTable(context)
                val currentEntity = contactTable.getContactById(entity.id)
                entity = currentEntity

                if (entity.geoData == null || entity.geoData
                        .equals("", ignoreCase = true)
                ) {
                    // A stored "location" preference becomes the geo data only when it is
                    // non-empty, so formatGeoAddress has something to parse.
                    if (!preferences!!.getString("location", "").equals("", ignoreCase = true)) {
                        entity.geoData = preferences!!.getString("location", "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Contact methods are loaded by id when the list is null or empty, so populateView can
        // look up a primary phone.
        if (entity.contactMethods == null || entity.contactMethods.size == 0) {
            val contactMethodDatabase = ContactMethodDatabase(context)
            val contactMethods = contactMethodDatabase.getContactMethods(entity.id)
            entity.contactMethods = contactMethods
        }

        // The callback only stores the flag. populateView passes whatever online holds when it
        // runs, which is false unless the callback has already fired.
        BrandingAdminChecker.checkIsBrandingAdmin(
            context,
            preferences!!.getString("id", ""),
            preferences!!.getString("account_id", "")
        ) { result -> setOnline(result) }

        // Runs last, so the view receives the entity after both fallbacks have filled it in.
        populateView()
    }

    private fun setOnline(value: Boolean) {
        this.online = value
    }

    private fun populateView() {
        // Fall back from the full name to the first name, then the last name
        entity.name = if (entity.name != null && entity.name != "") entity.name
        else if (entity.firstName != null && entity.firstName != "") entity.firstName
        else if (entity.lastName != null && entity.lastName != "") entity.lastName
        else "Unknown"

        view.updateEntity(entity, online)
        view.showPhone(formatGeoAddress(entity.geoData))
        var phone_number = ""
        // With no contact methods, or if the lookup throws, an empty string goes to the view.
        if (entity.contactMethods != null && entity.contactMethods.size > 0) {
            try {
                phone_number = CommonHelper.getPrimaryPhoneNoFromEntity(context, entity.contactMethods)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d(tag, "the phone number is $phone_number")

        view.showName(phone_number)
        view.clearEntity()
    }


    /**
     * Casts context to Activity, so this throws ClassCastException for any other Context. The new
     * screen uses the static enter animation while the current one slides down.
     */
    private fun startWithTransition(intent: Intent){
        (context as Activity).startActivity(intent)
        (context as Activity).overridePendingTransition(
            R.anim.static_animation_dummy,
                R.anim.go_down_activity
        )
    }

    /**
     * Called from the fragment's onDestroy: drops the preferences and tracking properties it
     * holds, so no click handler may run afterwards.
     */
    fun onDestroy() {
        preferences = null
        trackingParams = null
    }

    /**
     * Logs analytics and tracking events, then opens the billing web view with the account and
     * brand ids appended as query parameters.
     */
    fun onBillingClick() {

        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetworkInfo

        // activeNetworkInfo is null when no network is active, which counts as offline.
        val isConnected = activeNetwork != null && activeNetwork.isConnected

        if (isConnected) {
            analytics.logEvent("Billing Viewed", "Billing Viewed", "")
            EventTracker(context).trackEvent("Terms and Condition", trackingParams)
            AnalyticsTracker.getInstance(context as Activity).logScreenView("Billing Screen")
            val webviewintent = Intent(context, WebviewActivity::class.java)
            webviewintent.putExtra("web_view_title", "Billing")

            // For asset_account_id "A1" and brand_id "B2", the URL becomes mobileBillingUrl
            // followed by "?uniquePin=A1&brandId=B2". A missing preference appends an empty value.
            val urlBuilder = StringBuilder().append(Endpoints. mobileBillingUrl)

                    .append("?uniquePin=").append(preferences!!.getString("asset_account_id", ""))
                    .append("&brandId=")

            webviewintent.putExtra("web_view_url", urlBuilder.append(preferences!!.getString("brand_id", "")).toString())

            webviewintent.putExtra("web_view_download", false)
            startWithTransition(webviewintent)
        } else {
            DialogHelper.showToast(context, "There is no internet connection")
        }
    }

    fun onHelpClick() {
        analytics.logEvent("Help And Support", "Help And Support", "")
        val help_intent = Intent(context, HelpAndSupportActivity::class.java)

        startWithTransition(help_intent)
    }

    /**
     * Returns "" when there is no geo data or no "location" key. Malformed data or a missing city
     * or country also gives "". Only the first character is upper-cased, so "paris" and "France" give "Paris,
     * France".
     */
    fun formatGeoAddress(geoData: String?): String {
        var address = ""

        if (entity.geoData != null && entity.geoData != "") {
            try {
                // Malformed JSON, or a location without a city or country, leaves the address empty.
                val json = JSONObject(geoData)
                if (json.has("location")) {
                    val location = json.getJSONObject("location")
                    val city = location.getString("city")
                    val country = location.getString("country")
                    val locationFinal = "$city, $country"
                    // locationFinal always holds at least the ", " separator, so index 0 exists.
                    address = "${locationFinal[0].uppercaseChar()}${locationFinal.substring(1)}"
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        Log.d(tag, "the address is $address")

        return address
    }

    fun onReferClick() {
        val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isConnected

        if (isConnected) {
            val referIntent =
                    Intent(context, WebviewActivity::class.java)
            referIntent.putExtra("web_view_title", "Refer a Friend")
            var url = "https://settings.vendor.example/mobile/referral"
            // The brand id here comes from string resources, unlike billing, which reads
            // "brand_id" from preferences.
            url += "?brandId=" + context.getString(R.string.brand_id)
            referIntent.putExtra("web_view_url", url)
            referIntent.putExtra("web_view_download", false)
            startWithTransition(referIntent)
        } else {
            DialogHelper.showToast(context, "There is no internet connection")
        }
    }

    fun onNotificationClick() {
        analytics.logEvent("Manage Notification", "Manage Notification", "")
        val notificationIntent = Intent(context, NotificationPreferenceActivity::class.java)
        startWithTransition(notificationIntent)
    }
}
