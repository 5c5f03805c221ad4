package app.presenter

import android.content.Context
import app.config2.Endpoints
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import contracts.BaseView
import contracts.CompanyDetailView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Saves the company's business hours for the company edit screen: PUTs the hours payload to the
 * working-hours API, then hands the hours the server echoes back to the view as a CompanyJDO
 * (time zone, 24/7 flag, hours grouped by span and hours per day). A failure is shown as a toast.
 */
class EditCompanyPresenter(
    private val context: Context,
    private val view: CompanyDetailView
) {

    private val preferences = PreferenceHelper(context).getPreferences()
    private val scope = CoroutineScope(Dispatchers.Main)

    /** Sends [payload] (the awhours body: timezone, type, roundTheClock, weekDayConfig). */
    fun saveCompanyDetails(payload: String) {
        BaseView.BaseViewHelper.showProgressDialog(view, "Saving", context)
        scope.launch {
            val company = withContext(Dispatchers.IO) {
                try {
                    val request = HttpHelper()
                    request.setURL(Endpoints.workingHoursUrl)
                    request.setRequestMethod(HttpMethod.PUT)
                    val headers = HashMap<String, String>()
                    headers["Authorization"] = "Bearer " + preferences.getString("fullAuth_accessToken", "")
                    headers["Content-Type"] = "application/json"
                    request.setHeaders(headers)
                    request.setPayload(payload)
                    val response = HttpConnectionUtil.sendRequest(request)
                    if (response != null && response.responseStatusCode == 200) {
                        parseCompanyHours(JSONObject(response.responseData))
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    null
                }
            }
            view.getDialog2()?.dismiss()
            if (company != null) {
                view.showCompanyDetail(company)
            } else {
                view.showToast(context, "Something went wrong")
            }
        }
    }

    companion object {
        /**
         * The hours of a data.awhours reply (none when it has no awhours); weekDayConfig may come as a
         * JSON string or object.
         */
        @JvmStatic
        fun parseCompanyHours(response: JSONObject): CompanyJDO {
            val hours = response.getJSONObject("data").optJSONObject("awhours") ?: JSONObject()
            val company = CompanyJDO()
            company.mTimeZone = hours.optString("timezone")
            company.mIs24Bar7Enabled = hours.optBoolean("roundTheClock", false)
            val perDay = ArrayList<WorkingHourJDO>()
            val grouped = LinkedHashMap<String, WorkingHourJDO>()
            val config = when (val raw = hours.opt("weekDayConfig")) {
                is JSONObject -> raw
                is String -> if (raw.isBlank()) null else JSONObject(raw)
                else -> null
            }
            if (config != null) {
                for (day in DAYS) {
                    val dayConfig = config.optJSONObject(day) ?: continue
                    val span = dayConfig.optJSONArray("hours")?.optJSONObject(0) ?: continue
                    val start = span.optInt("start")
                    val end = span.optInt("end")
                    val dayHour = WorkingHourJDO(start, end)
                    dayHour.setDay(day)
                    dayHour.setKey(day)
                    perDay.add(dayHour)
                    val spanKey = "$start:$end"
                    val group = grouped.getOrPut(spanKey) { WorkingHourJDO(start, end).setKey(spanKey) }
                    group.addDays(day)
                }
            }
            company.mWorkingHoursSortedList = perDay
            company.mWorkingHourList = ArrayList(grouped.values)
            return company
        }

        /** Day codes in display order. */
        private val DAYS = listOf("MO", "TU", "WE", "TH", "FR", "SA", "SU")
    }
}
