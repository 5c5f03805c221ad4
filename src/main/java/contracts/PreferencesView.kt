/*
 * Callbacks for saving a language setting, removing one preference key or clearing all
 * preferences.
 */
package contracts

import android.content.SharedPreferences

/**
 * Interface for preferences views
 */
interface PreferencesView : BaseView {
    fun saveSetting(preferences: SharedPreferences?, language: String?)
    fun removePreference(key: String?)
    fun clearPreferences()
}
