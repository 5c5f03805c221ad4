/*
 * Drives the sign-in screen: input checks, the Google sign-in round trip, navigation to the
 * sign-up, terms and forgot-password screens, and the server steps that follow once a token
 * exists. A password login goes from login into LoginCoroutine, launched on a Main-scoped
 * coroutine. A Google login goes from signInWithGoogle through startActivityForResult and
 * onActivityResult, which the host activity must forward, and then into login with the id token.
 * authenticate gets a token through FullAuthHelper and hands it to the static completeSignIn,
 * which makes synchronous HTTP calls and writes the profile, modules, roles and accounts into
 * preferences and databases. googleSignInClient is built in init and shared by sign-in and both
 * sign-out paths.
 */
package app.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import app.api.AwApiClient
import app.config2.Endpoints
import app.helpers.CommonHelper
import app.helpers.SentryLogger
import app.helpers.EventTracker
import app.helpers.FullAuthHelper
import app.helpers.ModuleStore
import app.helpers.NetworkUtil
import app.helpers.PreferenceHelper
import app.parsers.MessageParser
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.AWSignUpActivityNew
import com.dalsanix.anywhereworks.activity.AwForgotPasswordActivityNew
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity
import com.dalsanix.anywhereworks.database.AccountDatabase
import com.dalsanix.anywhereworks.database.RoleTable
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.`object`.ModuleJDO
import com.dalsanix.anywhereworks.`object`.RoleJDONew
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import contracts.FragmentScopedView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class LoginPresenter(pAWBrandingView: FragmentScopedView, pContext: Activity) {

    var analytics: EventTracker
    val logTag: String = "AwLoginPresenterImpl"
    val activity = pContext
    val brandingView = pAWBrandingView
    /**
     * Main-dispatcher scope used by onActivityResult and login, so code launched from it can show
     * toasts and touch the view directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var googleSignInClient: GoogleSignInClient
    val prefsHelper = PreferenceHelper(pContext)
    var prefs = prefsHelper.getPreferences()
    private val networkHelper = NetworkUtil()
    val utils = CommonHelper()
    private var phoneNumber: String? = CommonHelper.getCountryNameBySim(pContext)
    /**
     * Request code for the Google sign-in intent; onActivityResult ignores results that carry any
     * other code.
     */
    private val requestCode = 1003

    /**
     * The client asks for the account's email, which onActivityResult validates before logging in.
     */
    init {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(pContext, gso)
        analytics = EventTracker(pContext)
    }


    /**
     * Assigns rather than adds to the flags, so every other flag on the activity's intent is
     * replaced by CLEAR_TASK; it starts nothing itself.
     */
    fun onSignOutComplete(task: Task<*>) {
        if (task.isComplete) {
            activity.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    /**
     * Logs in against the server and stores the profile, modules, roles and accounts.
     * Returns an empty string on success, otherwise the message to show.
     */
    fun authenticate(
        pEmail: String?,
        pPassword: String?,
        googleLogin: Boolean,
        pIDToken: String?,
        pContext: Activity,
        pPrefsHelper: PreferenceHelper
    ): String {
        // A Google login passes the id token and an empty password; a normal login passes an empty
        // token and the password.
        val lFullAuthHelper = if (googleLogin) {
            FullAuthHelper().fetchAccessToken(pContext, "google", pIDToken, pEmail, "")
        } else {
            FullAuthHelper().fetchAccessToken(pContext, "normal", "", pEmail, pPassword)
        }

        val lAccessToken: String? = lFullAuthHelper.token
        Log.d(logTag, "lAccessToken " + if (lAccessToken.isNullOrEmpty()) "empty" else "received")


        // A non-empty token goes straight to completeSignIn, and its empty-string-on-success
        // result is returned unchanged.
        if (lAccessToken != null && "" != lAccessToken) {
            return completeSignIn(lAccessToken, pContext, pPrefsHelper)
        } else {
            // A code was mailed for the second factor (MFA): the two-factor screen takes over.
            if (lFullAuthHelper.isMfaEnabled && lFullAuthHelper.isSuccess) return "mfa_required"
            // Only an error containing invalid_credentials, compared case-sensitively, gets its
            // own message. A null or empty error, or any other text, reports Not a Valid User.
            val error = lFullAuthHelper.errorMessage
            return if (error != null && error.length > 0 &&
                error.contains("invalid_credentials", false)
            ) {
                "Invalid credentials"
            } else "Not a Valid User"
        }
    }

    /**
     * Sign-out is asynchronous; onSignOutComplete runs once the task finishes.
     */
    fun signOutGoogle() {
        val signOutTask = googleSignInClient.signOut()
        signOutTask.addOnCompleteListener { onSignOutComplete(it) }
    }

    fun dialPhone(phone: String?) {

        val intent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:$phoneNumber")
        )
        activity.startActivity(intent)
    }

    fun openForgotPassword(phone: String?) {

        val intent = Intent(activity, AwForgotPasswordActivityNew::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_close)
    }

    fun signInWithGoogle() {
        val isNetworkConnected = NetworkUtil.isConnected(activity)
        if (isNetworkConnected) {
            val signInIntent = googleSignInClient.getSignInIntent()
            activity.startActivityForResult(signInIntent, requestCode)
        } else {
            brandingView.showToast(activity, "There is no internet connection")
        }
    }

    /**
     * Null data, a different request code or a result other than RESULT_OK are all dropped without
     * any message, so a cancelled Google picker shows nothing.
     */
    fun onActivityResult(pRequestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            if (pRequestCode == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

                    scope.launch {
                        val googleSignInAccount = result?.signInAccount
                        if (googleSignInAccount != null) {
                            val email = googleSignInAccount.email
                            val googleIdToken = googleSignInAccount.idToken
                            // When the Google account's email is missing or fails validation, the
                            // Google client is signed out so that account does not stay signed in.
                            if (email.isNullOrEmpty()) {
                                brandingView.showToast(activity, "Please enter an email ID")
                                signOutGoogle()
                            } else if (!CommonHelper.isValidEmail(email)) {
                                brandingView.showToast(activity, "Invalid Email")
                                signOutGoogle()
                            } else {
                                login(email, null, googleIdToken, true)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * The check order decides which toast appears: an email that is empty after trimming, then an
     * invalid email, then an empty password (password login only), then no connection.
     */
    fun login(email: String, password: String?, idToken: String?, googleLogin: Boolean) {

        if (email.trim() == "") {
            brandingView.showToast(activity, "Please enter an email ID")
        } else {
            val utils = CommonHelper();
            if (!CommonHelper.isValidEmail(email)) {
                brandingView.showToast(activity, "Invalid Email")
            } else {
                // A null password passes this check and is replaced by an empty string when the
                // coroutine is built; Google logins skip the password check entirely.
                if (password == "" && !googleLogin) {
                    brandingView.showToast(activity, "Please enter a password")
                } else {
                    val connManager =
                        activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connManager.activeNetworkInfo
                    if (networkInfo != null && networkInfo.isConnected) {
                        // The post-login flow (first sync or tour, deletion handling, support chat)
                        scope.launch {
                            LoginCoroutine(this@LoginPresenter, googleLogin, email, password ?: "", idToken ?: "").run()
                        }
                    } else {
                        brandingView.showToast(activity, "There is no internet connection")
                    }
                }
            }
        }
    }

    /**
     * Signs out of Google only when the user_logged_out preference is true; otherwise the Google
     * session is left as it is.
     */
    fun signOutIfLoggedOut() {
        if (prefs.getBoolean("user_logged_out", false)) {
            val signOutTask = googleSignInClient.signOut()
            signOutTask.addOnCompleteListener { onSignOutComplete(it) }
        }
    }

    fun openSignUp() {
        val intent = Intent(activity, AWSignUpActivityNew::class.java)
        activity.startActivity(intent)
        // Sign-up is started before this screen is dismissed, passing false to
        // dismissDialogAndFinish, unlike the success path of the reset screen.
        brandingView.dismissDialogAndFinish(activity, false)
        activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_close)
    }

    fun openTerms() {
        val intent = Intent(activity, TermsAndConditionActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_close)
    }

    companion object {
        /**
         * The sign-in's steps once the user has a token, which the password and Google sign-in
         * (authenticate) and the two-factor screen both run: the brand check, the profile and file
         * token, the modules, the accounts and roles, the inactive account's handling. Returns an
         * empty string on success, otherwise the message to show.
         */
        @JvmStatic
        fun completeSignIn(lAccessToken: String, pContext: Activity, pPrefsHelper: PreferenceHelper): String {
            val logTag = "AwLoginPresenterImpl"
            val lActivity = pContext
            val prefsHelper = pPrefsHelper
            val lHelperObject = MessageParser()
            var lHttpHelper: HttpHelper?
            try {
                // Each request in this method hands back its response synchronously, so the whole
                // method blocks and must be called from a background thread.
                lHttpHelper = HttpHelper()
                lHttpHelper.setURL(Endpoints.currentUserUrl)
                lHttpHelper.setRequestMethod(HttpMethod.GET)
                val headers: HashMap<String, String> = java.util.HashMap()
                headers["Authorization"] = "Bearer $lAccessToken"
                headers["Content-Type"] = "application/json"
                lHttpHelper.setHeaders(headers)
                lHttpHelper = HttpConnectionUtil.sendRequest(lHttpHelper)
                // A null helper, a non-200 status or a false success field all end in Login
                // doesn't exist.
                if (lHttpHelper != null && lHttpHelper.responseStatusCode == 200) {
                    Log.d(logTag, "lHttpHelper: " + lHttpHelper.responseData)
                    val jResponse = JSONObject(lHttpHelper.responseData)
                    val flag: Boolean = jResponse.getBoolean("success")
                    if (flag) {
                        val jUserProfile: JSONObject = jResponse.getJSONObject("data")
                        // A missing brandID or linkedAccounts throws JSONException, which the
                        // catch below turns into the generic error message.
                        val brandID: String = jUserProfile.getString("brandID")
                        val sAccIds: String = jUserProfile.getJSONArray("linkedAccounts").toString()
                        // Any of these linked accounts logs in under the SEN42 account
                        val lBrandId: String
                        // The serialized array text is searched, so each id matches as a substring
                        // anywhere in it; e.g. linked accounts ["AB1","XSEN42"] still give SEN42.
                        lBrandId = if ((sAccIds.contains("SEN42", false)
                                    || sAccIds.contains(
                                "91dfed2f-d29f-4302-89ee-341e9364b941",
                                false
                            )
                                    || sAccIds.contains("YH0D44", false)
                                    || sAccIds.contains("487MZ6", false)
                                    || sAccIds.contains("JDGUYL", false)
                                    || sAccIds.contains("2NVE43", false)
                                    || sAccIds.contains("468GJK", false))
                        ) {
                            "SEN42"
                        } else {
                            // Otherwise the first linked account becomes the brand id; an empty
                            // array throws JSONException and ends in the generic error message.
                            jResponse.getJSONObject("data").getJSONArray("linkedAccounts")
                                .getString(0)
                        }
                        // A login is rejected only when both tests fail, so a brand that differs
                        // from the resource-defined one is still let in if the accounts resolved
                        // to SEN42.
                        if (brandID != pContext.resources.getString(2131951686) && lBrandId != "SEN42") {
                            return "You do not have sufficient privilege to login"
                        }

                        // Modules are saved, with chat on and inbox off, before any later request,
                        // so they stay saved even if a later step fails.
                        val aModuleJDO = ModuleJDO()
                        aModuleJDO.chatModule = true

                        aModuleJDO.inboxModule = false

                        val aModulePrefHelper = ModuleStore(pContext)
                        aModulePrefHelper.saveModules(aModuleJDO)


                        // The profile and file token are stored only when this call returns 200
                        // with ok true; otherwise sign-in goes on without them and can still
                        // return success.
                        var profileDataResponse = AwApiClient.getAccountProfile(lAccessToken)
                        if (profileDataResponse.responseStatusCode == 200) {
                            val jsonProfileDataResponse =
                                JSONObject(profileDataResponse.responseData)
                            val okToProfileData = jsonProfileDataResponse.getBoolean("ok")
                            if (okToProfileData == true) {
                                // The saved profile comes from the current-user response, not this
                                // one, and the resolved lBrandId is stored as its account id.
                                val profileData = jUserProfile
                                saveUserProfile(profileData, pPrefsHelper, lBrandId)

                                pPrefsHelper.putString(
                                    jsonProfileDataResponse.getJSONObject("data")
                                        .getString("authToken"),
                                    "file_access_token"
                                )
                            }
                        }



                        var customersResponse = AwApiClient.getCustomers(lAccessToken)
                        if (customersResponse.responseStatusCode == 200) {
                            val jsonCustomersResponse = JSONObject(customersResponse.responseData)
                            val ok = jsonCustomersResponse.getBoolean("ok")

                            if (ok == true) {
                                val data =
                                    lHelperObject.parseCollection(jsonCustomersResponse.getJSONObject("data"))
                                // Only the first account and the first role are used; a null parse
                                // or an empty list skips all account handling and still returns
                                // success.
                                if (data != null && data.awAccountJDOList.size > 0 && data.roleJDOList.size > 0) {
                                    val aAWAccountJDO = data.awAccountJDOList[0]
                                    val aRoleJDO = data.roleJDOList[0] as RoleJDONew
                                    // commit writes synchronously, so the account name is stored
                                    // before the role and account steps that follow.
                                    prefsHelper.getPreferences().edit().putString(
                                        "account_name",
                                        data.awAccountJDOList[0].name
                                    ).commit()


                                    val roleDatabase = RoleTable(lActivity)
                                    roleDatabase.insertRoles(data.roleJDOList)

                                    // An empty role leaves any previously stored user_role
                                    // unchanged.
                                    if (aRoleJDO.role != "") {
                                        pPrefsHelper.putString(aRoleJDO.role, "user_role")
                                    }
                                    if (aAWAccountJDO.status.equals(
                                            "INACTIVE",
                                            true
                                        )
                                    ) {
                                        // Only the owner may reactivate an inactive account
                                        if (aRoleJDO.role == "OWNER") {
                                            // Both values are read from preferences, not taken
                                            // from lAccessToken or from the parsed account.
                                            var account_id = prefsHelper.getPreferences()
                                                .getString("account_id", "")
                                            var access_token = prefsHelper.getPreferences()
                                                .getString("fullAuth_accessToken", "")

                                            var response = AwApiClient.activateEntity(
                                                account_id, access_token
                                            )
                                            // There are three outcomes. 200 with ok true marks the
                                            // account ACTIVE, saves it and returns success; any
                                            // other 200 body returns Something went wrong; a
                                            // non-200 response returns an empty string, which
                                            // means success, without saving anything.
                                            if (response.responseStatusCode == 200) {
                                                val jsonResponse = JSONObject(response.responseData)
                                                if (jsonResponse.has("ok") && jsonResponse.getBoolean("ok")) {
                                                    aAWAccountJDO.status = "ACTIVE"
                                                    AccountDatabase(lActivity).save(
                                                        listOf(
                                                            aAWAccountJDO
                                                        )
                                                    )
                                                    return ""
                                                }
                                                return "Something went wrong"
                                            }
                                            return ""


                                        } else {
                                            // A non-owner on an inactive account gets this
                                            // message, and no accounts are saved.
                                            return "Account deletion initiated"
                                        }
                                    } else {
                                        // For an active first account, the whole list is saved,
                                        // not just that first account.
                                        AccountDatabase(lActivity).save(
                                            data.awAccountJDOList
                                        )
                                    }
                                }
                            }
                        }
                        return ""
                    }
                }
                return "Login doesn't exist"
            } catch (ex: IOException) {
                SentryLogger.captureException(ex)
                ex.printStackTrace()
            } catch (ex: JSONException) {
                SentryLogger.captureException(ex)
                ex.printStackTrace()
            }
            return "Error occurred Please try again"
        }

        private fun saveUserProfile(
            data: JSONObject,
            pPrefsHelper: PreferenceHelper,
            accountId: String
        ) {
            // Values are collected in this map and written only by saveValues at the end. So if
            // any required field (id, firstName, lastName, login, brandID) is missing, the
            // exception skips the save and nothing at all is stored.
            val userProfile = HashMap<String, Any?>()
            try {
                var id: String?
                id = data.getString("id")
                userProfile["id"] = id
                id = data.getString("firstName")
                userProfile["first_name"] = id
                id = data.getString("lastName")
                userProfile["last_name"] = id

                id = data.getString("login")
                userProfile["user_login"] = id
                if (data.has("title")) {
                    id = data.getString("title")
                    userProfile["user_title"] = id
                }
                if (data.has("photoID")) {
                    var photoID = data.getString("photoID")
                    if (!photoID.startsWith(
                            "http"
                        )
                    ) {
                        photoID = "https:" + data.getString("photoID")
                    }
                    if (!photoID.startsWith(
                            "https"
                        )
                    ) {
                        photoID = photoID.replace(
                            "http://",
                            "https://"
                        )
                    }
                    userProfile["photo_id"] = photoID
                }

                // The same id is stored under both account keys.
                userProfile["account_id"] = accountId
                userProfile["asset_account_id"] = accountId
                id = data.getString("brandID")
                userProfile["brand_id"] = id
                userProfile["user_logged_in"] = true
                userProfile["logged_in_verison"] = 91
                pPrefsHelper.saveValues(userProfile)
            } catch (e: JSONException) {
                SentryLogger.captureException(e)
                e.printStackTrace()
            }
        }
    }
}
