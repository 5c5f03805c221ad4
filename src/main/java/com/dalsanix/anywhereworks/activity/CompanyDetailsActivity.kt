/*
 * Shows the business line's settings. onCreate reads the account name, id and token from the
 * preferences and starts loadCompany. loadCompany fetches the account's working-hours record on
 * the IO dispatcher and parses it with EditCompanyPresenter. showCompany stores the result and
 * fills the hours text. openEdit hands that object to the editor, and onActivityResult shows the
 * edited copy that comes back; Edit does nothing until a company has been stored.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.api.AwApiClient
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.presenter.EditCompanyPresenter
import app.ui.listeners.NavigationClickDispatcher
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The business line's details: its name, time zone and whether it is answered round the clock,
 * loaded from the account's working-hours record with its hours. Edit opens EditCompanyDetailsActivity with the
 * company; the note to the receptionist opens NoteToReceptionistActivity. Returns RESULT_OK when
 * the company was edited.
 */
class CompanyDetailsActivity : AppCompatActivity() {
    /**
     * Set only by showCompany; it stays null until the first successful load.
     */
    private var mCompanyJDO: CompanyJDO? = null
    private lateinit var mEditTV: TextView
    private lateinit var mHoursTV: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_details_view)
        val prefs = PreferenceHelper(this).getPreferences()
        findViewById<View>(R.id.company_details_back)!!.setOnClickListener(NavigationClickDispatcher(this, 6))
        findViewById<TextView>(R.id.company_details_name)!!.text = prefs.getString("account_name", "")
        mHoursTV = findViewById<TextView>(R.id.company_details_hours)!!
        mEditTV = findViewById<TextView>(R.id.company_details_edit)!!
        mEditTV.setOnClickListener { openEdit() }
        findViewById<View>(R.id.company_details_notes)!!.setOnClickListener {
            startActivity(Intent(this, NoteToReceptionistActivity::class.java))
        }
        loadCompany(prefs.getString("fullAuth_accessToken", "") ?: "", prefs.getString("account_id", "") ?: "", prefs.getString("account_name", ""))
    }

    private fun loadCompany(token: String, accountId: String, name: String?) {
        val dialog = DialogHelper.showMessageDialog(this, "Loading")
        // lifecycleScope cancels the load when the screen is destroyed, and that skips the dismiss
        // that follows it; this observer dismisses the loading dialog in that case.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss()
        })
        lifecycleScope.launch {
            val company = withContext(Dispatchers.IO) {
                try {
                    val response = AwApiClient.getAccountOrUser(token, accountId, true)
                    if (response != null && response.responseStatusCode == 200) {
                        // with its hours, so that an edit starts from them
                        val jdo = EditCompanyPresenter.parseCompanyHours(JSONObject(response.responseData))
                        // The parsed record holds the hours but not the name, so the name from the
                        // preferences is set on it.
                        jdo.mCompanyName = name
                        jdo
                    } else null
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    null
                }
            }
            dialog.dismiss()
            // A non-200 reply, a parse error and a thrown exception all arrive here as null and
            // only show a toast; mCompanyJDO keeps its previous value.
            if (company == null) {
                DialogHelper.showToast(this@CompanyDetailsActivity, "Something went wrong")
                return@launch
            }
            showCompany(company)
        }
    }

    private fun showCompany(company: CompanyJDO) {
        mCompanyJDO = company
        val zone = company.mTimeZone ?: ""
        // For a company not open 24/7 with zone "Europe/Paris" this reads "Working hours apply"
        // and then "Time zone: Europe/Paris" on a second line; with no zone only the first line
        // shows.
        mHoursTV.text = (if (company.mIs24Bar7Enabled) "Open 24/7" else "Working hours apply") +
            (if (zone.isNotEmpty()) "\nTime zone: $zone" else "")
        // Edit is enabled once there is a company to hand to the editor.
        mEditTV.isEnabled = true
    }

    private fun openEdit() {
        val company = mCompanyJDO ?: return
        val bundle = Bundle()
        // The company goes to the editor as a Serializable inside a bundle under company_jdo;
        // onActivityResult reads the reply from the same two keys.
        bundle.putSerializable("company_jdo_parcel", company)
        startActivityForResult(Intent(this, EditCompanyDetailsActivity::class.java).putExtra("company_jdo", bundle), EDIT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the edit request is handled; any other result leaves the
        // screen as it was.
        if (requestCode != EDIT_REQUEST || resultCode != Activity.RESULT_OK) return
        val company = data?.getBundleExtra("company_jdo")?.getSerializable("company_jdo_parcel") as? CompanyJDO ?: return
        showCompany(company)
        // Reports to this screen's caller that the company changed.
        setResult(Activity.RESULT_OK)
    }

    companion object {
        /**
         * Request code shared by openEdit and onActivityResult.
         */
        private const val EDIT_REQUEST = 2003

        @JvmStatic
        fun onNavigationClick(activity: CompanyDetailsActivity) {
            activity.finish()
        }
    }
}
