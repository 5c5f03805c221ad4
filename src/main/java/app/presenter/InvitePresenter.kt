package app.presenter

import android.app.Activity
import app.api.AwApiClient
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import contracts.AssetAccountView
import contracts.BaseView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Backs the invite-by-email screen: hands it the account's business lines and sends the
 * invitations. When every address was invited the view moves on (hideLoadingView); otherwise it
 * is told which addresses were invited (parseAssetAccounts) so it can mark the others.
 */
class InvitePresenter(
    private val activity: Activity,
    private val view: AssetAccountView
) {

    private val preferences = PreferenceHelper(activity).getPreferences()
    private val scope = CoroutineScope(Dispatchers.Main)

    /** Gives the view the stored business lines (without the placeholder line) to observe. */
    fun fetchAssetAccounts() {
        view.observeAssetAccounts(AssetAccountRepository(activity).getAccountExceptDummyAccount())
    }

    /**
     * Invites the people in [payload], a JSON array of {email, firstName, lastName[, role]};
     * [sameRoleForAll] tells the server that one role applies to every invitee.
     */
    fun inviteUsers(payload: String, sameRoleForAll: Boolean) {
        BaseView.BaseViewHelper.showProgressDialog(view, "Inviting", activity)
        scope.launch {
            val invitees = JSONArray(payload)
            val requested = ArrayList<String>()
            for (i in 0 until invitees.length()) {
                invitees.optJSONObject(i)?.optString("email")?.let { if (it.isNotEmpty()) requested.add(it) }
            }
            val invited: ArrayList<String>? = withContext(Dispatchers.IO) {
                try {
                    val body = JSONObject()
                    body.put("emails", JSONArray(requested))
                    body.put("invites", invitees)
                    body.put("sameRoleForAll", sameRoleForAll)
                    val response = AwApiClient.signupAccount(
                        preferences.getString("fullAuth_accessToken", ""),
                        preferences.getString("account_id", ""),
                        body.toString(),
                        preferences.getString("brand_id", "")
                    )
                    if (response != null && (response.responseStatusCode == 200 || response.responseStatusCode == 201)) {
                        invitedEmails(JSONObject(response.responseData), requested)
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    null
                }
            }
            view.getDialog2()?.dismiss()
            when {
                invited == null -> view.showToast(activity, "Something went wrong")
                invited.containsAll(requested) -> view.hideLoadingView()
                else -> view.parseAssetAccounts(invited)
            }
        }
    }

    /**
     * The addresses the reply's data.invitations name; a reply without that list counts every
     * requested address as invited.
     */
    private fun invitedEmails(response: JSONObject, requested: List<String>): ArrayList<String> {
        val invitations = response.optJSONObject("data")?.optJSONArray("invitations")
            ?: return ArrayList(requested)
        val emails = ArrayList<String>()
        for (i in 0 until invitations.length()) {
            val email = invitations.optJSONObject(i)?.optString("email") ?: ""
            if (email.isNotEmpty()) emails.add(email)
        }
        return emails
    }
}
