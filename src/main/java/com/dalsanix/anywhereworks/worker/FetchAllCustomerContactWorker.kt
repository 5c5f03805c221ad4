/*
 * Pages through the server's customer list and saves each page as customer contacts. The paging
 * cursor is kept in preferences, so a later run resumes where this one stopped. The access token
 * and account id come from the work input data. The loop follows each returned cursor until the
 * server gives none, an error occurs, or the last customer on a page was modified before a cut-off
 * three months before server time. The worker succeeds if any page came back with ok true and
 * fails otherwise, reporting output under "worker_response".
 */
package com.dalsanix.anywhereworks.worker

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.api.AwApiClient
import app.helpers.CommonHelper
import app.helpers.PreferenceHelper
import app.helpers.TimeHelper
import app.parsers.MessageParser
import com.dalsanix.anywhereworks.`object`.EntityJDO
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Calendar

class FetchAllCustomerContactWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val appContext = context
    private val tag = FetchAllCustomerContactWorker::class.java.simpleName

    override fun doWork(): Result {
        var worksComplete = false
        val timeStampCal = Calendar.getInstance()
        timeStampCal.timeInMillis = TimeHelper(appContext).getServerTime()
        // Calendar handles the month arithmetic leniently: month index 1 minus 3 gives -2, which
        // rolls to index 10 of the previous year. The lines after this set the time to midnight.
        timeStampCal[Calendar.MONTH] = timeStampCal[Calendar.MONTH]-3
        timeStampCal[Calendar.AM_PM] = Calendar.AM
        timeStampCal[Calendar.HOUR_OF_DAY] = 0
        timeStampCal[Calendar.MINUTE] = 0
        timeStampCal[Calendar.SECOND] = 0
        timeStampCal[Calendar.MILLISECOND] = 0
        val timeStamp: Long = timeStampCal.timeInMillis
        Log.d(tag, "$timeStamp")
        val awPreference = PreferenceHelper(appContext).getPreferences()
        // An empty stored cursor means paging starts from the first page.
        var cursor: String? = awPreference.getString("customer_cursor", "")
        val accessToken = inputData.getString("access_token")
        val userAccountId = inputData.getString("user_account_id")
        val messageParser = MessageParser()
        var workData: Data? = null

        CommonHelper(appContext).refreshAccountVerification()

        do {
            // The cursor is URL-encoded only when it is non-empty and the "is_fhir" preference is
            // true; otherwise it is sent as stored.
            if (cursor.isNullOrEmpty() || !awPreference.getBoolean("is_fhir", false)) {

            } else {
                cursor = URLEncoder.encode(cursor, StandardCharsets.UTF_8.toString())
            }
            val httpHelper = AwApiClient.getCustomersPage(accessToken, userAccountId, cursor)
            if (httpHelper.responseStatusCode == HttpURLConnection.HTTP_OK || httpHelper.responseStatusCode == HttpURLConnection.HTTP_CREATED) {
                val responseObject = org.json.JSONObject(httpHelper.responseData)
                if (responseObject.getBoolean("ok")) {
                    workData = Data.Builder().putString("worker_response", "success").build()
                    // A page without "cursor" ends the loop after this page.
                    cursor = if (responseObject.getJSONObject("data").has("cursor")) {
                        responseObject.getJSONObject("data").get("cursor").toString()
                    } else {
                        null
                    }
                    val jsonArray = responseObject.getJSONObject("data").getJSONArray("customers")
                    val jsonArraySize = jsonArray.length()
                    MessageParser.saveContacts(
                        jsonArray.toString(),
                        EntityJDO.ContactType.CUSTOMER,
                        appContext,
                        false
                    )
                    // Saving after every page lets the next run pick up from the following page if
                    // this run stops early.
                    awPreference.edit().putString("customer_cursor", cursor).apply()
                    if (jsonArraySize > 0){
                        val jsonObject = jsonArray[jsonArraySize-1] as JSONObject
                        // Only the last customer on the page is compared with the cut-off.
                        val modifiedAt = jsonObject["modifiedAt"] as Long
                        // Stop paging once the page reaches contacts older than the cut-off
                        if (timeStamp > modifiedAt){
                            cursor = null
                            awPreference.edit().putString("customer_cursor", cursor).apply()
                            worksComplete = true
                        }
                    }
                    worksComplete = true
                }else{
                    // A response with ok false ends paging. Its body becomes the output only if no
                    // earlier page succeeded.
                    cursor = null
                    if (workData == null) {
                        workData = Data.Builder().putString("worker_response", httpHelper.responseData).build()
                    }
                }
            }else{
                // Any status other than 200 or 201 ends paging and overwrites the output with the
                // response body.
                cursor = null
                workData = Data.Builder().putString("worker_response", httpHelper.responseData).build()
            }
        } while (cursor != null)

        // Success needs at least one ok page. Every branch in the loop either sets workData or
        // keeps an earlier value, so it is never null here.
        return if(worksComplete){
            Result.success(workData!!)
        }else{
            Result.failure(workData!!)
        }

    }
}
