package app.ui.listeners

import android.content.SharedPreferences
import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity

/** The settings' "Logout" option: logs out with the given event properties and preferences. */
class TeamOptionsClickListener(
    private val activity: SettingsActivity,
    private val eventProperties: Map<String?, *>,
    private val preferences: SharedPreferences
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.logout(eventProperties, preferences)
    }
}
