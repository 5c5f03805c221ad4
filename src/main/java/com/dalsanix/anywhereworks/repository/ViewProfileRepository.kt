package com.dalsanix.anywhereworks.repository

import android.app.Application
import app.config2.Endpoints
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody
import com.dalsanix.anywhereworks.data_model.StatusDetails
import com.dalsanix.anywhereworks.database.ContactMethodDatabase
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * The profile actions of a contact: block or unblock it, verify it, follow its user, delete it
 * from the local tables and read its contact details. Every call moves its blocking work to
 * Dispatchers.IO, so callers may stay on the main thread; a request that throws gives null
 * (false for the follow calls).
 */
class ViewProfileRepository(private val application: Application) {

    /** The two requests whose whole Retrofit response the view model reads. */
    internal interface ProfileService {
        @POST
        suspend fun blockUnblockCustomer(
            @Url url: String,
            @Body body: BlockUnblockProfileBody,
            @HeaderMap headers: Map<String, String>
        ): Response<ResponseBody>

        @PUT
        suspend fun updateAccountVerification(
            @Url url: String,
            @HeaderMap headers: Map<String, String>
        ): Response<StatusDetails>
    }

    private val service: ProfileService by lazy {
        Retrofit.Builder()
            .baseUrl(Endpoints.apiUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ProfileService::class.java)
    }

    private fun authHeaders(token: String): HashMap<String, String> {
        return hashMapOf(
            "Authorization" to "Bearer $token",
            "Content-Type" to "application/json"
        )
    }

    /**
     * Sends the contact, its account and the wanted block state to the block-contact service.
     */
    suspend fun blockUnblockCustomer(body: BlockUnblockProfileBody, token: String): Response<ResponseBody>? {
        return try {
            service.blockUnblockCustomer(Endpoints.blockContactUrl + "api/v1/contact/block", body, authHeaders(token))
        } catch (e: Exception) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
            null
        }
    }

    /**
     * Marks the customer of the account verified or not; event is "verify" or "unverify".
     */
    suspend fun updateAccountVerification(
        customerId: String,
        accountId: String,
        event: String,
        token: String
    ): Response<StatusDetails>? {
        return try {
            service.updateAccountVerification(
                Endpoints.accountByIdUrl + accountId + "/customer/" + customerId + "/" + event,
                authHeaders(token)
            )
        } catch (e: Exception) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
            null
        }
    }

    /**
     * Follows (POST) or unfollows (DELETE) the user and gives the follow state afterwards: the
     * wanted state when the request succeeds, the previous one otherwise.
     */
    suspend fun followUnfollowUser(follow: Boolean, token: String, userId: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val helper = HttpHelper()
                helper.setURL(Endpoints.userBaseUrl + "/" + userId + "/follow")
                helper.setRequestMethod(if (follow) HttpMethod.POST else HttpMethod.DELETE)
                helper.setHeaders(authHeaders(token))
                val response = HttpConnectionUtil.sendRequest(helper)
                if (response.responseStatusCode == 200 || response.responseStatusCode == 201) follow else !follow
            } catch (e: Exception) {
                SentryLogger.SentryReporter.reportException(e)
                e.printStackTrace()
                !follow
            }
        }
    }

    /**
     * Whether the signed-in user follows this user: data.following of the reply, false when the
     * request fails.
     */
    suspend fun getFollowStatus(token: String, userId: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val helper = HttpHelper()
                helper.setURL(Endpoints.userBaseUrl + "/" + userId + "/follow")
                helper.setRequestMethod(HttpMethod.GET)
                helper.setHeaders(authHeaders(token))
                val response = HttpConnectionUtil.sendRequest(helper)
                if (response.responseStatusCode == 200 && response.responseData != null) {
                    val reply = JSONObject(response.responseData)
                    reply.optBoolean("ok") && reply.optJSONObject("data")?.optBoolean("following") == true
                } else {
                    false
                }
            } catch (e: Exception) {
                SentryLogger.SentryReporter.reportException(e)
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Removes the contact and its stored contact methods from the local tables.
     */
    suspend fun deleteContactAndMethodById(contactId: String) {
        withContext(Dispatchers.IO) {
            val contactMethodDatabase = ContactMethodDatabase(application)
            val methodIds = contactMethodDatabase.getContactMethods(contactId).map { it.id }
            contactMethodDatabase.deleteByIds(methodIds)
            ContactTable(application).deleteContact(contactId)
        }
    }

    /**
     * The contact object with this id as the server sends it (the text ContactParser reads), or
     * null when the request fails.
     */
    suspend fun fetchContactDetails(id: String, token: String): String? {
        return withContext(Dispatchers.IO) {
            try {
                val helper = HttpHelper()
                helper.setURL(Endpoints.salesforceContactUrl + id)
                helper.setRequestMethod(HttpMethod.GET)
                helper.setHeaders(authHeaders(token))
                val response = HttpConnectionUtil.sendRequest(helper)
                if (response.responseStatusCode == 200 || response.responseStatusCode == 201) response.responseData else null
            } catch (e: Exception) {
                SentryLogger.SentryReporter.reportException(e)
                e.printStackTrace()
                null
            }
        }
    }
}
