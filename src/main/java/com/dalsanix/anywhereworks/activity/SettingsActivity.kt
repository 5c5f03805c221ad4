/*
 * Settings screen that inflates its layout plus a separate team/contacts bottom sheet. It hides
 * the admin rows for MEMBER or GUEST roles and attaches listener objects to each row. The public
 * methods are the actions those rows trigger: each logs an analytics event, then opens another
 * activity or logs out. They use analyticsHelper, which is only set in onCreate, so they depend on
 * onCreate having run first.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.ui.binding.ActivitySettingsBinding
import app.ui.binding.ManageTeamOptionBinding
import com.dalsanix.anywhereworks.R
import com.dalsanix.voiceclientsdk.VoiceClient
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.helpers.AnalyticsTracker
import app.helpers.CommonHelper
import app.helpers.EventTracker
import app.helpers.PreferenceHelper
import app.ui.listeners.ActivityActionClickListener
import app.ui.listeners.ActivityClickListener
import app.ui.listeners.BackNavigationClickListener
import app.ui.listeners.LogoutClickListener
import app.ui.listeners.ManagePeopleClickListener
import app.ui.listeners.SearchContactClickListener
import app.ui.listeners.TeamOptionsClickListener
import app.ui.listeners.ToolbarClickListener

class SettingsActivity : AppCompatActivity() {
    private lateinit var settingsBinding: ActivitySettingsBinding
    /**
     * Inflated on its own and used as the bottom sheet's content, not as part of the settings
     * layout.
     */
    private lateinit var manageTeamOptionBinding: ManageTeamOptionBinding

    fun openTermsAndConditions() {
        analyticsHelper.logEvent("Terms And Conditions", "Terms And Conditions", "")
        startActivity(Intent(this, TermsAndConditionActivity::class.java))
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Opens ManageContactActivity with header "Team" using the given context. Unlike openTeam, it
     * logs a single event and does not cancel the bottom sheet.
     */
    fun openManageTeam(pHelper: SharedPreferences, bottomSheet: BottomSheetDialog, activity: SettingsActivity, context: Context) {
        analyticsHelper.logEvent("Manage People", "Manage People", "")
        startActivity(Intent(context, ManageContactActivity::class.java).putExtra("header", "Team"))
    }

    /**
     * Logs two events, opens ManageContactActivity with header "Contacts", then cancels the sheet
     * that offered the choice.
     */
    fun openContacts(activity: SettingsActivity, context: Context, bottomSheet: BottomSheetDialog) {
        analyticsHelper.logEvent("Manage People", "Manage People", "")
        analyticsHelper.logEvent("Search Contact", "From More", "")
        startActivity(Intent(context, ManageContactActivity::class.java).putExtra("header", "Contacts"))
        bottomSheet.cancel()
    }

    /**
     * Same as openContacts except the header is "Team".
     */
    fun openTeam(activity: SettingsActivity, context: Context, bottomSheet: BottomSheetDialog) {
        analyticsHelper.logEvent("Manage People", "Manage People", "")
        analyticsHelper.logEvent("Search Contact", "From More", "")
        startActivity(Intent(context, ManageContactActivity::class.java).putExtra("header", "Team"))
        bottomSheet.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsBinding = ActivitySettingsBinding.inflate(layoutInflater)
        manageTeamOptionBinding = ManageTeamOptionBinding.inflate(layoutInflater)
        setContentView(settingsBinding.root)
        // Has to be set before any listener below can call an open method that logs through it.
        analyticsHelper = AnalyticsTracker.getInstance(this)
        val pHelper = PreferenceHelper(this).getPreferences()
        val eventHelper = EventTracker(this).getEventProperties()
        val bottomSheet = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheet.setContentView(manageTeamOptionBinding.root)
        // Defaults to "MEMBER" when no role is stored, so a user with no saved role gets the
        // reduced menu.
        val userRole = pHelper.getString("user_role", "MEMBER")
        if (userRole.equals("MEMBER",true) || userRole.equals("GUEST",true)){
            settingsBinding.manageAccountOption.setVisibility(View.GONE);
            settingsBinding.adminSectionTitle.setVisibility(View.GONE);
            settingsBinding.adminSectionDivider.setVisibility(View.GONE);
            settingsBinding.managePeopleOption.setVisibility(View.GONE);
        }
        manageTeamOptionBinding.teamOption.setOnClickListener(ManagePeopleClickListener(this, this, bottomSheet))
        manageTeamOptionBinding.contactsOption.setOnClickListener(SearchContactClickListener(this, this, bottomSheet))
        settingsBinding.backButton.setOnClickListener(BackNavigationClickListener(this,11))
        settingsBinding.termsOption.setOnClickListener(ActivityActionClickListener(this,10))
        settingsBinding.notificationOption.setOnClickListener(ActivityClickListener(this,8))
        settingsBinding.manageAccountOption.setOnClickListener(ToolbarClickListener(this,14))
        settingsBinding.managePeopleOption.setOnClickListener(LogoutClickListener(pHelper, bottomSheet, this, this))
        settingsBinding.logoutOption.setOnClickListener(TeamOptionsClickListener(this,eventHelper,pHelper))
    }


    /**
     * Logs the analytics and tracking events first, while preferences still hold data. It then
     * reads the access token, with "" if absent, and passes it to VoiceClient.logout before
     * CommonHelper.logoutAndClearData runs. After starting BrandingLoginActivity, finishAffinity
     * closes this activity and those below it in the task, so back cannot return to settings.
     */
    fun logout(eventHelper: Map<String?, *>, pHelper: SharedPreferences) {
        analyticsHelper.logEvent("Lougout", "Lougout", "")
        EventTracker(this).trackEvent("Logout", eventHelper)
        val intent = Intent(this, BrandingLoginActivity::class.java)
        val pAuthToken = pHelper.getString("fullAuth_accessToken", "").toString()
        VoiceClient.logout(applicationContext, pAuthToken)
        CommonHelper.logoutAndClearData(this)
        startActivity(intent)
        finishAffinity()
        overridePendingTransition(
            R.anim.enter_from_right,
            R.anim.exit_to_left
        )
    }

    fun openNotificationPreferences() {
        analyticsHelper.logEvent("Manage Notification", "Manage Notification", "")
        startActivity(Intent(this, NotificationPreferenceActivity::class.java));
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    fun openManageBusinessAccount() {
        analyticsHelper.logEvent("Manage Account", "Manage Account", "")
        startActivity(Intent(this, ManageBusinessAccountActivity::class.java));
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    /**
     * lateinit: reading it before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var analyticsHelper: AnalyticsTracker

    companion object {
        const val defaultValue = 0
    }
}
