/*
 * Runs phone-number verification inside one activity by swapping fragments in R.id.frameContainer:
 * a mobile-number fragment at start, a country list and an OTP fragment on demand, each change
 * added to the back stack. Intent extras read in onCreate set syncNeeded, syncDone and
 * sourceActivity, and these pick how navigateOnFinish and finishWithResult leave: open
 * SyncActivity and clear the task, open NavigationActivity, or just finish. finishWithResult also
 * saves a verification marker and sets the result. A local receiver is registered in onCreate and
 * removed in onDestroy, and it shows an error dialog when a session expires.
 */
package com.dalsanix.anywhereworks.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.service.InitialSyncService

import app.helpers.CommonHelper
import app.helpers.Country
import app.ui.CountryCodeFragment
import app.ui.MobileNumberFragment
import app.ui.OtpVerificationFragment

class PhoneNumberVerificationActivity : AppCompatActivity() {
    private lateinit var mobileNumberFragment: MobileNumberFragment
    private lateinit var fragmentTransaction: FragmentTransaction
    /**
     * Null until showOtpFragment first runs; after that one instance is reused and its details are
     * replaced on each call.
     */
    private var otpFragment: OtpVerificationFragment? = null
    /**
     * A new instance with a freshly loaded country list is made on every showCountrySelection
     * call.
     */
    private var countryListFragment: CountryCodeFragment? = null
    /**
     * Only onCreate sets this, and only to true. Both exit methods check it before syncDone, so if
     * both flags are set the sync route wins.
     */
    private var syncNeeded = false
    private var syncDone = false
    /**
     * Compared in onActivityResult to pick the results meant for the OTP fragment.
     */
    private val requestCode = 100
    private val logTag = "PhoneNumberVerificationActivity"
    /**
     * Taken from the launching intent and copied into the local broadcast sent by
     * finishWithResult.
     */
    private var sourceActivity: String? = null

    /**
     * Reacts only to the "session_expired" action, matched without regard to case.
     * CommonHelper.activeDialog is set to null just before showErrorDialog is called.
     */
    private val sessionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                if (intent.action.equals("session_expired", true)) {
                    CommonHelper.activeDialog = null
                    CommonHelper.showErrorDialog(this@PhoneNumberVerificationActivity)
                }
            }
        }
    }

    /**
     * Picks one of three exits. With syncNeeded it opens SyncActivity and sets
     * should_start_service to true only when InitialSyncService is not already running, then
     * finishAffinity closes this activity and those below it in the task. With syncDone it opens
     * NavigationActivity. Otherwise it just finishes.
     */
    fun navigateOnFinish() {
        if (syncNeeded) {
            CommonHelper.isServiceRunning(this, InitialSyncService::class.java.canonicalName).also {
                startActivity(
                    Intent(
                        this, SyncActivity::class.java
                    ).putExtra("should_start_service", !it)
                )
            }
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
            finishAffinity()
        } else if (syncDone) {
            finish()
            startActivity(Intent(this, NavigationActivity::class.java))
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        } else {
            finish()
            overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_left)
        }
    }


    /**
     * Creates the OTP fragment only once, so later calls refresh it through setPhoneDetails. The
     * four animations are enter and exit for the forward move, then pop-enter and pop-exit for
     * going back. addToBackStack makes a back step restore the previous fragment.
     */
    fun showOtpFragment(selectedCountry:String?, pCountryCode:String, pPhoneNo:String, continueWith:String?) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slide_out_left, R.anim.enter_from_left, R.anim.exit_to_right)
        if (otpFragment == null) {
            otpFragment = OtpVerificationFragment()
        }
        Log.d(logTag,"country code is ${pCountryCode}")
        Log.d(logTag,"phone number is ${pPhoneNo}")
        Log.d(logTag,"otp info ${selectedCountry}")

        otpFragment!!.setPhoneDetails(selectedCountry, pCountryCode, pPhoneNo, continueWith)
        fragmentTransaction.replace(R.id.frameContainer, otpFragment!!)
        fragmentTransaction.addToBackStack("fragment_three")
        fragmentTransaction.commit()
    }

    /**
     * Builds a result intent with the continueWith value, phone and country code under keys taken
     * from string resources. It then stores done_phone_number_verification as id followed by phone
     * number, so id "u1" and phone "12345" give "u112345". commit() writes this synchronously
     * before the exit route is chosen, and the routes match navigateOnFinish.
     */
    fun finishWithResult(preferences: SharedPreferences, continueWith:String?) {
        val resultIntent = Intent()
        CommonHelper.hideKeyboard(this).also {
            resultIntent.putExtra(resources.getString(R.string.otp_verified), continueWith)
            resultIntent.putExtra(resources.getString(R.string.phone), preferences.getString("phone_number",""))
            resultIntent.putExtra(resources.getString(R.string.country_code), preferences.getString("country_code",""))
            preferences.edit().putString(
                "done_phone_number_verification",
                preferences.getString("id","")+
                        preferences.getString("phone_number","")
            ).also {
                it.commit()
            }
        }
        setResult(RESULT_OK, resultIntent)
        if (syncNeeded) {
            val isInitialServiceRunning = CommonHelper.isServiceRunning(this, InitialSyncService::class.java.canonicalName)
            startActivity(
                Intent(this, SyncActivity::class.java).putExtra("should_start_service",isInitialServiceRunning.not())
            )
            finishAffinity()
        } else if (syncDone) {
            finish()
            startActivity(Intent(this, NavigationActivity::class.java))
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left)
        } else {
            // This new intent shadows the result intent, which setResult has already consumed. The
            // default route announces completion through a local broadcast, with source_activity
            // added only if one was supplied.
            val resultIntent = Intent()
            sourceActivity?.let { sA ->
                resultIntent.putExtra("source_activity", sA)
            }
            resultIntent.action = "phone_number_verification"
            val broadcastManager = LocalBroadcastManager.getInstance(this)
            broadcastManager.sendBroadcast(resultIntent)
            finish()
        }
    }


    fun showCountrySelection() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val countryList = Country.getAllCountries(this)
        countryListFragment = CountryCodeFragment(countryList)
        fragmentTransaction.setCustomAnimations(R.anim.slide_up_enter, R.anim.slide_up_exit, R.anim.slide_down_enter, R.anim.slide_down_exit)
        fragmentTransaction.replace(R.id.frameContainer, countryListFragment!!)
        fragmentTransaction.addToBackStack("select country")
        fragmentTransaction.commit()
    }

    /**
     * Reuses the mobile-number fragment made in onCreate, so the number screen keeps its instance
     * while the chosen country is applied. Each call adds one more back-stack entry.
     */
    fun showCountryFlag(pCountryInfo: Country) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.slide_down_enter, R.anim.slide_down_exit, R.anim.slide_down_enter, R.anim.slide_down_exit)
        mobileNumberFragment.setCountry(pCountryInfo)
        fragmentTransaction.replace(R.id.frameContainer, mobileNumberFragment)
        fragmentTransaction.addToBackStack("set_country_flag")
        fragmentTransaction.commit()
    }

    /**
     * Results with a code other than RESULT_OK are dropped at once. Only requestCode 100 with
     * non-null data reaches the OTP fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            this.requestCode -> if (data != null) {
                val message = "message:lijsdf"
                otpFragment!!.fillOtpDigits(message.substring(message.indexOf(":") + 2, 14))
            }
        }
    }

    /**
     * Checks the screens in order: mobile number (leave the activity), country list (its own back
     * arrow), OTP (its goBack). super is never called, so the system does not pop the fragment
     * back stack. When none of these fragments is visible, nothing happens.
     */
    override fun onBackPressed() {
        if (mobileNumberFragment.isVisible) {
            navigateOnFinish()
        } else if (countryListFragment?.isVisible == true) {
            countryListFragment!!.onBackArrowClick()
        } else if (otpFragment!!.isVisible) {
            otpFragment!!.goBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_number_verification)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        fragmentTransaction = supportFragmentManager.beginTransaction()
        mobileNumberFragment = MobileNumberFragment()

        fragmentTransaction.add(
            R.id.frameContainer, mobileNumberFragment
        )
        // The first fragment is also on the back stack, which is why onBackPressed handles the
        // mobile-number screen itself rather than relying on default popping.
        fragmentTransaction.addToBackStack("first_time")
        fragmentTransaction.commit()

        // An extra that is missing or false leaves its flag at the default, false.
        intent.also {
            if (it.hasExtra("is_sync_need")) {
                if (it.getBooleanExtra("is_sync_need",false)) {
                    syncNeeded = true
                }
            }
            if (it.hasExtra("is_sync_done")) {
                if (it.getBooleanExtra("is_sync_done",false)) {
                    syncDone = true
                }
            }
            if (it.hasExtra("source_activity")) {
                // The extra is cast to String, so a value of another type under this key would
                // throw.
                sourceActivity = it.extras!!["source_activity"] as String
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("session_expired")
        // The app sends "session_expired" through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, intentFilter)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver)
        super.onDestroy()
    }
}
