/*
 * Turns a Google sign-in result into an app login. On the Default dispatcher it reads the
 * signed-in account's email, asks AccountManager for an OAuth2 token scoped to the user profile,
 * and passes both to presenter.login. A null result or an account without an email does nothing.
 * An I/O, authenticator or cancellation failure during the token request is logged and followed by
 * presenter.signOutGoogle.
 */
package app.presenter

import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.os.Bundle
import android.os.OperationCanceledException
import android.util.Log
import app.helpers.SentryLogger
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GoogleSignInCoroutine(private val result: Ref.ObjectRef<GoogleSignInResult?>, private val presenter: LoginPresenter) {

    /**
     * This runs off the main thread because reading the future's result below blocks until
     * AccountManager answers.
     */
    suspend fun run() = withContext(Dispatchers.Default) {
        if (result.element != null ) {
            var idToken: String
            try {
                val acct = this@GoogleSignInCoroutine.result.element!!.signInAccount
                Log.d(presenter.logTag, acct!!.email ?: "")
                if (acct.email != null) {
                    // idToken receives the email address, which login takes as its first argument.
                    idToken = acct.email!!
                    val mAccountManager: AccountManager = AccountManager.get(presenter.activity)
                    val accessTokenF: AccountManagerFuture<Bundle> = mAccountManager.getAuthToken(
                        acct.account, "oauth2:https://www.googleapis.com/auth/userinfo.profile",
                        null,
                        presenter.activity,
                        null,
                        null
                    )
                    val bn: Bundle? = accessTokenF.result
                    val accessTokenTmp: String = bn!!.getString(AccountManager.KEY_AUTHTOKEN)!!
                    Log.d(presenter.logTag, "Auth token received")
                    // An empty password and true are passed for this Google path.
                    presenter.login(idToken, "", accessTokenTmp, true)
                }
            } catch (ioe: IOException) {
                SentryLogger.captureException(ioe)
                ioe.printStackTrace()
                presenter.signOutGoogle()
            } catch (authEx: AuthenticatorException) {
                SentryLogger.captureException(authEx)
                authEx.printStackTrace()
                presenter.signOutGoogle()
            } catch (opEx: OperationCanceledException) {
                SentryLogger.captureException(opEx)
                opEx.printStackTrace()
                presenter.signOutGoogle()
            }

            return@withContext
        }
    }

}
