/*
 * Checks a one-time code against a server endpoint for an OtpVerificationPresenter and drives that
 * presenter's view through each outcome. execute shows a progress dialog, then posts the code and
 * verification id as JSON on the IO dispatcher. It then branches on the status code and the
 * response's "success" and "valid" flags back on the caller's dispatcher, so it should be launched
 * from one that may touch the UI.
 */
package app.presenter

import app.api.AnywhereWorksRequests
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class OtpVerificationCoroutine(
    private val presenter: OtpVerificationPresenter, 
    private val otpCode: String, 
    private val verificationId: String, 
    private val endpoint: String
) {

    suspend fun execute() {
        presenter.otpView.setDialog(presenter.otpView.createProgressDialog(
            presenter.activity, "Verifying OTP"
        ))

        // Any exception while building or sending the request is reported and becomes null, which
        // leads to the "OTP verification failed" toast below.
        val httpHelper: HttpHelper? = withContext(Dispatchers.IO) {
            try {
                val data = JSONObject()
                data.put("verification_code", otpCode)
                data.put("verification_id", verificationId)

                AnywhereWorksRequests.postVerification(data.toString(), endpoint)
            } catch (e: Exception) {
                SentryLogger.SentryReporter.reportException(e)
                e.printStackTrace()
                null
            }
        }

        if (httpHelper != null) {
            try {
                if (httpHelper.responseStatusCode == 200 || httpHelper.responseStatusCode == 201) {
                    val responseObj = JSONObject(httpHelper.responseData)
                    // On success the dialog is not dismissed here. saveSetting receives the
                    // "success" value as a string, which org.json renders as "true".
                    if (responseObj.getBoolean("success")) {
                        presenter.otpView.saveSetting(
                            presenter.preferences, 
                            responseObj.getString("success")
                        )
                    } else {
                        presenter.otpView.dismissDialogAndFinish(presenter.activity, false)
                        // A failure response without a "valid" key throws JSONException, which the
                        // catch below turns into the generic error.
                        if (!responseObj.getBoolean("valid")) {
                            presenter.otpView.showToast(presenter.activity, "Please enter valid OTP")
                        } else {
                            presenter.otpView.showToast(presenter.activity, "Something went wrong")
                        }
                    }
                } else {
                    presenter.otpView.dismissDialogAndFinish(presenter.activity, false)
                    presenter.otpView.showToast(presenter.activity, "Something went wrong")
                }
            } catch (e: Exception) {
                SentryLogger.SentryReporter.reportException(e)
                e.printStackTrace()
                presenter.otpView.dismissDialogAndFinish(presenter.activity, false)
                presenter.otpView.showToast(presenter.activity, "Something went wrong")
            }
        } else {
            presenter.otpView.dismissDialogAndFinish(presenter.activity, false)
            presenter.otpView.showToast(presenter.activity, "OTP verification failed ")
        }
    }
}
