package app.helpers

import android.content.Context
import com.dalsanix.anywhereworks.global.AWApplication
import io.sentry.A0_2
import io.sentry.X0_2
import io.sentry.c_2
import io.sentry.protocol.i_2
import io.sentry.protocol.z_2

/**
 * The prefs are read when this object is first touched, so AWApplication.mContext must already be
 * set by then.
 */
object SentryLogger {

    private val prefs = AWApplication.mContext.getSharedPreferences(
        AWApplication.mContext.packageName,
        Context.MODE_PRIVATE
    )

    private val sentryScope = X0_2()
    fun captureOutOfMemory(e: OutOfMemoryError) {
        // Reporting stays on when the is_sentry_enabled key was never written.
        if (prefs.getBoolean("is_sentry_enabled", true)) {
            A0_2.a(e)
        }
    }

    /**
     * Unlike reportException, this path sends without checking is_sentry_enabled.
     */
    fun captureEvent(breadcrumb: c_2) {
        val user = i_2()
        user.d(breadcrumb.f())

        val sentryEvent = X0_2()
        sentryEvent.B(breadcrumb)
        sentryEvent.y0(user)
        val context = AWApplication.mContext
        sentryEvent.e0(SentryReporter.buildSentryUser(context))
        A0_2.c().e(sentryEvent)
    }

    fun captureEvents(breadcrumbList: ArrayList<c_2>, user: i_2) {
        sentryScope.R(breadcrumbList)
        sentryScope.y0(user)
        val context = AWApplication.mContext
        sentryScope.e0(SentryReporter.buildSentryUser(context))
    }

    fun captureException(e: Exception) {
        SentryReporter.reportException(e)
    }

    fun createForceLogoutBreadcrumb(value: Any, key: String): c_2 {
        val breadcrumb = c_2()
        breadcrumb.l("ForceLogout")
        breadcrumb.m(value, key)
        return breadcrumb
    }

    object SentryReporter {

        fun sendEvents(breadcrumbList: ArrayList<c_2>, user: i_2) {
            val sentryScope = X0_2()
            sentryScope.R(breadcrumbList)
            sentryScope.y0(user)
            val context = AWApplication.mContext
            sentryScope.e0(buildSentryUser(context))

            A0_2.c().e(sentryScope)
        }

        fun reportException(pException: Exception) {
            if (prefs.getBoolean("is_sentry_enabled", true)) {
                A0_2.a(pException)
            }
        }

        /**
         * Returns null when the user is not logged in. Missing keys fall back to "default_value",
         * or to an empty string for the custom fields.
         */
        fun buildSentryUser(pContext: Context): z_2? {
            val lSharedPrefs =
                pContext.getSharedPreferences(pContext.packageName, Context.MODE_PRIVATE)
            val isLoggedIn =
                lSharedPrefs.getBoolean("user_logged_in", false)
            if (isLoggedIn) {
                val user = z_2()

                // Set various user attributes
                user.l(
                    lSharedPrefs.getString(
                        "user_login",
                        "default_value"
                    )
                )

                user.m(lSharedPrefs.getString("id", "default_value"))

                // Full name with space between first and last name
                user.q(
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
                // toString() turns a null result into the text "null" instead of leaving it empty.
                customFieldsMap["brand_id"] = lSharedPrefs.getString("brand_id", "").toString()
                customFieldsMap["account_id"] = lSharedPrefs.getString(
                    "account_id",
                    ""
                ).toString()
                customFieldsMap["asset_account_id"] =
                    lSharedPrefs.getString("asset_account_id", "").toString()
                // These are fixed strings and change only when edited here.
                customFieldsMap["version_id"] = "91"
                customFieldsMap["version_name"] = "3.2.2.20241025"

                user.o(customFieldsMap)
                return user
            } else {
                return null
            }
        }
    }
}
