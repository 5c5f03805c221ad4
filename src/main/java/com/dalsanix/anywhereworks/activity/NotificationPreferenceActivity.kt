/*
 * Shows three notification modes (ALL, FOCUS, NONE), starts from the stored "global_settings"
 * preference and sends the chosen mode to the server. The option views' selected state mirrors
 * selectedSetting, and savedSetting holds the baseline value, so the save button shows only while
 * the two differ. The companion functions change this state for a given activity instance. Saving
 * runs the HTTP call on the IO dispatcher inside a main-thread scope, and isLoading blocks
 * overlapping saves. While the screen is resumed, a preference listener is registered, and
 * onPreferenceChanged reloads the screen from storage when the stored mode changes.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.AwApiClient
import databinding.NotificationPreferenceBinding
import app.helpers.DialogHelper
import app.helpers.NetworkUtil
import app.helpers.PreferenceHelper
import app.helpers.TimeHelper
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.listeners.ActivityActionClickListener
import app.ui.listeners.ActivityClickListener
import app.ui.listeners.BackNavigationClickListener
import app.ui.listeners.NotificationPreferenceListener
import app.ui.listeners.ToolbarClickListener
import org.json.JSONException
import org.json.JSONObject
import parser.NotifyPrefParser

class NotificationPreferenceActivity : AppCompatActivity() {
    private lateinit var binding: NotificationPreferenceBinding
    /**
     * The mode currently picked on screen; it is compared with savedSetting to decide whether the
     * save button is visible.
     */
    private var selectedSetting: String = ""
    /**
     * Baseline set only by applySetting, which happens at load and after the stored preference
     * changes.
     */
    private var savedSetting: String = ""
    /**
     * Read and written only on the main thread, because the coroutine resets it after withContext
     * has returned to Dispatchers.Main.
     */
    private var isLoading = false
    private val TAG = "NotificationPreference"
    private lateinit var preferences: SharedPreferences
    /**
     * Registered in onResume and unregistered in onPause, so preference changes reach this screen
     * only while it is in the foreground.
     */
    private val existingPrefListener = NotificationPreferenceListener(this)
    private lateinit var scope : CoroutineScope
    private lateinit var ctx : NotificationPreferenceActivity
    private lateinit var mobileHelper: NetworkUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationPreferenceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val _preferences = PreferenceHelper(this).getPreferences()
        val myEditor = _preferences.edit()
        preferences = _preferences
        ctx = this
        mobileHelper = NetworkUtil()
        // Runs on Main so coroutine bodies can touch views, and is cancelled in onDestroy so a
        // pending save cannot act on a finished activity.
        scope = CoroutineScope(Dispatchers.Main)
        // A missing key yields "", which matches no option, so applySetting leaves all three
        // unselected.
        val setting = preferences.getString("global_settings","")!!
        selectedSetting = setting
        applySetting(selectedSetting)
        binding.descriptionText.text = "You will get notified for all Connect & Mentions"

        // Back button click listener
        binding.backButton.setOnClickListener(ViewClickDispatcher(this,14))

        binding.allOption.setOnClickListener( BackNavigationClickListener(this,9))

        binding.focusOption.setOnClickListener(ActivityActionClickListener(this,8))

        binding.noneOption.setOnClickListener(ActivityClickListener(this,6))

        binding.saveButton.setOnClickListener(ToolbarClickListener(this,13))
    }

    /**
     * Clears all three options, records the value as the saved baseline, then selects the one
     * matching option; any other string leaves none selected.
     */
    private fun applySetting(setting: String) {
        binding.allOption.isSelected = false
        binding.focusOption.isSelected = false
        binding.noneOption.isSelected = false
        savedSetting = setting
        Log.d(TAG,setting)
        when (setting) {
            "ALL" -> {
                binding.allOption.isSelected = true
            }
            "FOCUS" -> {
                binding.focusOption.isSelected = true
            }

            "NONE" -> {
                binding.noneOption.isSelected = true
            }
        }
    }

    /**
     * Only clears the options, so callers must set their own option to selected afterwards. For
     * example, if saved is "ALL" and selected is "NONE", the button shows; picking "ALL" again
     * hides it.
     */
    private fun updateSelectionViews() {
        binding.allOption.isSelected = false
        binding.focusOption.isSelected = false
        binding.noneOption.isSelected = false

        // Show or hide save button based on selection change
        if (selectedSetting == savedSetting) {
            binding.saveButton.visibility = View.GONE
        } else {
            binding.saveButton.visibility = View.VISIBLE
        }
    }

    companion object {
        const val INITIAL_VALUE = 0

    /**
     * Tapping the option that is already selected does nothing. The clear in updateSelectionViews
     * must come before setting focusOption, or the new selection would be wiped.
     */
    internal fun onFocusSelected(activity: NotificationPreferenceActivity): Unit {
        if (activity.selectedSetting != "FOCUS") {
            activity.selectedSetting = "FOCUS"
            activity.updateSelectionViews()
            activity.binding.focusOption.isSelected = true
        }
    }

        internal fun onNoneSelected(activity: NotificationPreferenceActivity): Unit {
            if (activity.selectedSetting != "NONE") {
                activity.selectedSetting = "NONE"
                activity.updateSelectionViews()
                activity.binding.noneOption.isSelected = true
            }
        }

        internal fun onAllSelected(activity: NotificationPreferenceActivity): Unit {
            if (activity.selectedSetting != "ALL") {
                activity.selectedSetting = "ALL"
                activity.updateSelectionViews()
                activity.binding.allOption.isSelected = true
            }
        }

        internal fun saveNotificationSettings(activity: NotificationPreferenceActivity): Unit {
            // Skipped while a request is in flight. The flag is set here on the main thread
            // before the request starts and cleared when it completes.
            if(activity.isLoading == false){
                // Reassigned inside the coroutine only; the value is passed straight on to
                // onSaveResult.
                var res = false
                // Only send the update if network is available
                if (NetworkUtil.isNetworkAvailable(activity.ctx)) {

                    // If the network check fails, the flag stays false and only a toast appears.
                    activity.isLoading = true
                    activity.scope.launch {
                        // The blocking request runs on the IO pool, and execution then resumes on
                        // Main for the flag reset and the toast.
                        res = withContext(Dispatchers.IO) {
                            val result = sendSettingUpdate(activity,getSelectedSetting(activity))
                            result
                        }
                        activity.isLoading = false
                        onSaveResult(activity,res)
                    }

                } else {
                    // Show a toast or message: internet not available
                    DialogHelper.showToast(activity.ctx, "There is no internet connection")
                }
            }

        }

        internal fun getSelectedSetting(activity: NotificationPreferenceActivity): String {
            return activity.selectedSetting
        }

        /**
         * On success it closes the screen through onBackPressed. On failure the screen stays open,
         * and isLoading has already been cleared, so the user can retry.
         */
        internal fun onSaveResult(activity: NotificationPreferenceActivity, result : Boolean){
            if(result == true){
                DialogHelper.showToast(activity.ctx, "Updated successfully")
                activity.onBackPressed()
            }
            else{
                DialogHelper.showToast(activity.ctx, "Something went wrong")
            }

        }

    /**
     * Runs on the IO dispatcher. It sends {"type": mode} with the stored access token, or "" if
     * there is none. Only HTTP 200 returns true, and any other status or a JSONException returns
     * false.
     */
    private fun sendSettingUpdate(activity: NotificationPreferenceActivity, globalSettings: String): Boolean {
        try {
            val request: JSONObject = JSONObject().put("type", globalSettings)
            val response = AwApiClient.putNotification(request.toString(), activity.preferences.getString("fullAuth_accessToken", ""))
            if (response.responseStatusCode == HttpURLConnection.HTTP_OK) {

                // The response body is handed to NotifyPrefParser, and a local "track_user_info"
                // broadcast then carries the server time as "notification_update_time".
                val userInfoStore = NotifyPrefParser(activity.ctx)
                userInfoStore.save(response.responseData)
                val updatedTime: Long = TimeHelper(activity.ctx).getServerTime()
                val intent = Intent("track_user_info")
                intent.putExtra("notification_update_time", updatedTime)
                LocalBroadcastManager.getInstance(activity.ctx).sendBroadcast(intent)



                return true
            } else {
                return false


            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

        /**
         * Reacts only to the "global_settings" key, and a null key is ignored. The stored value
         * becomes both the selected and the saved value, so any unsaved choice is discarded and
         * the save button is hidden.
         */
        @JvmStatic fun onPreferenceChanged(activity: NotificationPreferenceActivity,p1 : String?): Unit {
            // Check if the global settings key was changed
            if (p1 == "global_settings") {
                val setting = activity.preferences.getString("global_settings","")!!
                activity.selectedSetting = setting
                activity.applySetting(setting)
                activity.binding.saveButton.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        finish()
        // Passes enter and exit animation resource ids for the closing transition.
        overridePendingTransition(2130772019, 2130772025)
    }

    override fun onPause() {
        super.onPause()
        preferences.unregisterOnSharedPreferenceChangeListener(existingPrefListener)

    }

    override fun onResume() {
        super.onResume()
        preferences.registerOnSharedPreferenceChangeListener(existingPrefListener)

    }

    override fun onDestroy() {
        // Cancelling here stops an unfinished save from calling onSaveResult after the activity is
        // gone.
        scope.cancel()
        super.onDestroy()
    }

}
