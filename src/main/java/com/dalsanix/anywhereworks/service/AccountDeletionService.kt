/*
 * Declares a Retrofit interface for account-deletion calls. Each method returns a Call that has
 * not run yet, so the caller must execute or enqueue it. Every path is relative to the account id,
 * so the base URL on the Retrofit instance decides the full endpoint. Every method takes headers
 * that the caller builds.
 */
package com.dalsanix.anywhereworks.service

import com.dalsanix.anywhereworks.data_model.AccountDeletionReasonResponse
import com.dalsanix.anywhereworks.data_model.AccountDeletionTaskResponse
import com.dalsanix.anywhereworks.data_model.GenerateOtpResponse
import com.dalsanix.anywhereworks.data_model.HelpAccountDeletionResponse
import com.dalsanix.anywhereworks.data_model.InActiveAccountBody
import com.dalsanix.anywhereworks.data_model.ValidateAccountDeletionOtpBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import java.util.HashMap

interface AccountDeletionService {
    /**
     * This GET and getAccountDeletionMetrics use the same path; they differ only in the query map
     * and the response type that is parsed.
     */
    @GET("{accountId}")
    fun getAccountDeletionTaskCreated(@Path("accountId") accountId: String,
                            @HeaderMap headers: HashMap<String, String>): Call<AccountDeletionTaskResponse>

    @GET("{accountId}")
    fun getAccountDeletionMetrics(@Path("accountId") accountId: String,
                            @QueryMap queryParams: HashMap<String, Long>,
                            @HeaderMap headers: HashMap<String, String>): Call<HelpAccountDeletionResponse>

    /**
     * A POST with no body to the same bare account path as the GETs above.
     */
    @POST("{accountId}")
    fun createAccountDeletionTask(@Path("accountId") accountId:String,
                                  @HeaderMap headers: HashMap<String, String>): Call<AccountDeletionTaskResponse>

    @GET("{accountId}/inactive/reasons")
    fun getAccountDeletionReason(@Path("accountId") accountId:String,
                        @HeaderMap headers: HashMap<String, String>): Call<AccountDeletionReasonResponse>

    @POST("{accountId}/inactive/otp/generate")
    fun genrateAccountDeletionOtp(@Path("accountId") accountId: String,
                                  @HeaderMap headers: HashMap<String, String>): Call<GenerateOtpResponse>


    @HTTP(method = "DELETE", path = "{accountId}/", hasBody = true)
    fun inActiveAccount(@Path("accountId") accountId: String,
                        @Body inactiveAccountBody: InActiveAccountBody,
                        @HeaderMap headers: HashMap<String, String>): Call<GenerateOtpResponse>

    /**
     * The result parses into the same GenerateOtpResponse type as OTP generation and inactivation.
     */
    @POST("{accountId}/inactive/otp/validate")
    fun validateAccountDeletionOtp(@Path("accountId") accountId: String,
                                   @Body accountDeletionOtpBody: ValidateAccountDeletionOtpBody,
                          @HeaderMap headers: HashMap<String, String>): Call<GenerateOtpResponse>
}
