/*
 * Sends the app's reports to Sentry. Exceptions and out-of-memory errors are captured only while
 * the is_sentry_enabled preference is true or unset. The event methods build a SentryEvent from
 * breadcrumbs, a message and a user assembled from the login data in shared preferences. prefs is
 * read from AWApplication.mContext when the object is first accessed.
 */
package app.helpers

import android.content.Context
import com.dalsanix.anywhereworks.global.AWApplication
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message
import io.sentry.protocol.User

object SentryLogger {

    private val prefs = AWApplication.mContext.getSharedPreferences(
        AWApplication.mContext.packageName,
        Context.MODE_PRIVATE
    )

    /**
     * A single event shared by every captureEvents call; each call overwrites its breadcrumbs,
     * message and user.
     */
    private val sentryScope = SentryEvent()

    /** The level of the informational reports the screens file. */
    @JvmField
    val SentryLevelInfo: Int = SentryLevel.INFO.ordinal
    /**
     * Reporting defaults to on: only a stored false for is_sentry_enabled suppresses it.
     */
    @JvmStatic
    fun captureOutOfMemory(e: OutOfMemoryError) {
        if (prefs.getBoolean("is_sentry_enabled", true)) {
            Sentry.captureException(e)
        }
    }

    /**
     * Sends one event whose message text is the breadcrumb's message; unlike the exception paths,
     * it does not check is_sentry_enabled.
     */
    @JvmStatic
    fun captureEvent(breadcrumb: Breadcrumb) {
        val user = Message()
        user.message = breadcrumb.message

        val sentryEvent = SentryEvent()
        sentryEvent.addBreadcrumb(breadcrumb)
        sentryEvent.message = user
        val context = AWApplication.mContext
        sentryEvent.user = SentryReporter.buildSentryUser(context)
        Sentry.captureEvent(sentryEvent)
    }

    /**
     * Fills the shared sentryScope in place instead of creating a new event.
     */
    @JvmStatic
    fun captureEvents(breadcrumbList: List<Breadcrumb>, user: Message) {
        sentryScope.breadcrumbs = breadcrumbList
        sentryScope.message = user
        val context = AWApplication.mContext
        sentryScope.user = SentryReporter.buildSentryUser(context)
    }

    @JvmStatic
    fun captureException(e: Exception) {
        SentryLogger.SentryReporter.reportException(e)
    }

    @JvmStatic
    fun createForceLogoutBreadcrumb(value: Any, key: String): Breadcrumb {
        val breadcrumb = Breadcrumb()
        breadcrumb.message = "ForceLogout"
        breadcrumb.setData(key, value)
        return breadcrumb
    }

    object SentryReporter {

        /**
         * Builds a fresh event on each call, so calls share no state, and captures it without
         * checking the enabled flag.
         */
        fun sendEvents(breadcrumbList: ArrayList<Breadcrumb>, user: Message) {
            val sentryScope = SentryEvent()
            sentryScope.breadcrumbs = breadcrumbList
            sentryScope.message = user
            val context = AWApplication.mContext
            sentryScope.user = buildSentryUser(context)

            Sentry.captureEvent(sentryScope)
        }

        @JvmStatic
        fun reportException(pException: Exception) {
            if (prefs.getBoolean("is_sentry_enabled", true)) {
                Sentry.captureException(pException)
            }
        }

        @JvmStatic
        fun buildSentryUser(pContext: Context): User? {
            val lSharedPrefs =
                pContext.getSharedPreferences(pContext.packageName, Context.MODE_PRIVATE)
            val isLoggedIn =
                lSharedPrefs.getBoolean("user_logged_in", false)
            if (isLoggedIn) {
                val user = User()

                // Set various user attributes
                user.username = (
                    lSharedPrefs.getString(
                        "user_login",
                        "default_value"
                    )
                )

                user.id = lSharedPrefs.getString("id", "default_value")

                // Full name with space between first and last name
                user.name = (
                    lSharedPrefs.getString(
                        "first_name",
                        "default_value"
                    ) + "  " + lSharedPrefs.getString(
                        "last_name",
                        ""
                    )
                )

                // Add custom fields for account and app version
                val customFieldsMap: MutableMap<String, String> = HashMap()
                // toString() turns the nullable preference result into a non-null String, which
                // reads "null" if null was stored.
                customFieldsMap["brand_id"] = lSharedPrefs.getString("brand_id", "").toString()
                customFieldsMap["account_id"] = lSharedPrefs.getString(
                    "account_id",
                    ""
                ).toString()
                customFieldsMap["asset_account_id"] =
                    lSharedPrefs.getString("asset_account_id", "").toString()
                // The version fields are fixed literals, not read from the package info.
                customFieldsMap["version_id"] = "91"
                customFieldsMap["version_name"] = "3.2.2.20241025"

                user.data = customFieldsMap
                return user
            } else {
                return null
            }
        }
    }
}
