/*
 * Sends update, read and delete requests for one account's receptionist note over HTTP and returns
 * the response object that HttpConnectionUtil gives back. Each method builds a fresh HttpHelper
 * from the same base URL with the account id appended, a Bearer authorization header and a JSON
 * content type, then sends it in a single call. The methods share no mutable state, so they can be
 * called in any order, and each request depends only on the arguments passed in.
 */
package app.viewmodel

import android.app.Application
import android.util.Log
import java.net.URLEncoder
import androidx.lifecycle.AndroidViewModel
import app.api.AnywhereWorksRequests
import app.config2.Endpoints
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod

class NoteToReceptionistViewModel(
    mApplication: Application,
) : AndroidViewModel(mApplication) {
    private val tag = "NoteToReceptionistViewModel"

    private val repository: AnywhereWorksRequests = AnywhereWorksRequests()

    fun updateAssetAccountNote2(accountId: String, payload: String, accessToken: String):HttpHelper {
        // The id is appended as given, with no encoding, so it must already be a valid path
        // segment; the caller's payload string becomes the request body unchanged.
        val url = Endpoints.noteForReceptionistUrl+ accountId
        val method = HttpMethod.PUT
        val headers: HashMap<String, String> = HashMap<String, String>()
        // The token follows the "Bearer " prefix verbatim, so callers pass the bare token without
        // a scheme of their own.
        val headerValue = "Bearer " + accessToken
        headers["Authorization"] = headerValue

        val httpRequest = HttpHelper()
        httpRequest.setURL(url)
        httpRequest.setRequestMethod(method)
        httpRequest.setContentType("application/json")
        httpRequest.setHeaders(headers)
        httpRequest.setPayload(payload)
        val httpResponse: HttpHelper =
            HttpConnectionUtil.sendRequest(httpRequest)
        return httpResponse
    }

    fun fetchAssetAccountNote2(accountId: String, timezone: String, accessToken: String):HttpHelper {
        // Id is joined as given and the query value is URL-encoded, e.g. id "42" and timezone
        // "UTC" give base + "42?timeZone=UTC".
        val url = Endpoints.noteForReceptionistUrl+ accountId+ "?timeZone=" + URLEncoder.encode(timezone, "UTF-8")
        val method = HttpMethod.GET
        val headers: HashMap<String, String> = HashMap<String, String>()
        val headerValue = "Bearer " + accessToken
        headers["Authorization"] = headerValue

        val httpRequest = HttpHelper()
        httpRequest.setURL(url)
        httpRequest.setRequestMethod(method)
        httpRequest.setContentType("application/json")
        httpRequest.setHeaders(headers)
        val httpResponse: HttpHelper =
            HttpConnectionUtil.sendRequest(httpRequest)
        return httpResponse
    }

    fun deleteAssetAccountNote2(accountId: String, login: String, accessToken: String):HttpHelper {
        // The login is form-encoded, so a space becomes "+": login "a b" gives base + id +
        // "?login=a+b". No body is set for the delete.
        val url = Endpoints.noteForReceptionistUrl+ accountId+ "?login=" + URLEncoder.encode(login, "UTF-8")
        val method = HttpMethod.DELETE
        val headers: HashMap<String, String> = HashMap<String, String>()
        val headerValue = "Bearer " + accessToken
        headers["Authorization"] = headerValue

        val httpRequest = HttpHelper()
        httpRequest.setURL(url)
        httpRequest.setRequestMethod(method)
        httpRequest.setContentType("application/json")
        httpRequest.setHeaders(headers)
        val httpResponse: HttpHelper =
            HttpConnectionUtil.sendRequest(httpRequest)
        return httpResponse
    }

    override fun onCleared() {
        super.onCleared()
        // Runs when the lifecycle discards this view model; it only writes a debug log under the
        // class tag.
        Log.d(tag, "onCleared")
    }
}
