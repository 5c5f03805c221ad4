package app.api

import app.config2.Endpoints
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.service.AccountDeletionService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Requests of the sign-in and account deletion screens: the signed-in user's profile, and the
 * account deletion service (task, metrics, reasons, OTP and the deletion itself) on the account
 * API.
 */
class ApiClient {

    /**
     * GET the signed-in user's profile ([Endpoints.currentUserUrl]) with the token as Bearer. The
     * call blocks; the answer is in the returned helper.
     */
    fun fetchCurrentUser(accessToken: String?): HttpHelper {
        val helper = HttpHelper()
        helper.setURL(Endpoints.currentUserUrl)
        helper.setRequestMethod(HttpMethod.GET)
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Bearer $accessToken"
        headers["Content-Type"] = "application/json"
        helper.setHeaders(headers)
        return HttpConnectionUtil.sendRequest(helper)
    }

    companion object {
        private var deletionService: AccountDeletionService? = null

        /** The account deletion service, built once on [Endpoints.accountApiV2Url]. */
        @JvmStatic
        @Synchronized
        fun accountDeletionService(): AccountDeletionService {
            return deletionService ?: Retrofit.Builder()
                .baseUrl(Endpoints.accountApiV2Url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AccountDeletionService::class.java)
                .also { deletionService = it }
        }
    }
}
