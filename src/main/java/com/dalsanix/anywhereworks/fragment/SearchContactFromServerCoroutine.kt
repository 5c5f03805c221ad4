/*
 * Searches the server for customers matching the fragment's query, following cursor pages until
 * none remains. Each page is saved to the local contact and contact-method tables, and new
 * entities are merged into the fragment's contact list. run() must be called from a coroutine. The
 * progress dialog is opened before the IO block and closed after it, and the results are then
 * shown whether every page loaded or an error stopped the loop.
 */
package com.dalsanix.anywhereworks.fragment

import android.util.Log
import android.view.View
import com.dalsanix.anywhereworks.database.ContactMethodDatabase
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.api.AnywhereWorksRequests
import app.common.ContactFilterFactory
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.SentryLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import parser.ContactParser

class SearchContactFromServerCoroutine(
    private val fragment: AllContactFragment

) {

    suspend fun run() {
        // The dialog is shown on the caller's dispatcher before switching to IO, and it is kept on
        // the fragment so it can be cancelled after the loop.
        fragment.mProgressDialog = DialogHelper.showMessageDialog(fragment.mContext, "Fetching contacts...")
        withContext(Dispatchers.IO) {
            try {
                Log.d("CustomersContactsFragment", "SEARCH CUSTOMER :doInBackground ")
                val filterType =
                    if (fragment.prefs.getBoolean("is_fhir", false))
                        // With is_fhir set, an all-numeric query picks filter 2 and any other
                        // query filter 1; otherwise every search uses ALL.
                        ContactFilterFactory.getFilterName(if (CommonHelper.isNumeric(fragment.searchQuery)) 2 else 1)
                    else
                        "ALL"
                // next holds the page cursor: null requests the first page, and null after a page
                // ends the loop.
                var next: String? = null
                do {
                    val response = AnywhereWorksRequests.searchCustomers(
                        fragment.prefs.getString("account_id", ""), fragment.searchQuery, filterType, fragment.prefs.getString("fullAuth_accessToken", ""), next)
                    if (response.responseStatusCode == 200) {
                        Log.d("CustomersContactsFragment", "SEARCH CUSTOMER :response " + response.responseData)

                        val jsonObject = JSONObject(response.responseData)
                        val customersArray = jsonObject.getJSONObject("data").getJSONArray("customers")
                        val contactDetails =
                            ContactParser.parseContacts(customersArray.toString(), EntityJDO.ContactType.CUSTOMER)
                        val newContactTable = ContactTable(fragment.mContext)
                        newContactTable.insertContacts(contactDetails.contactList)
                        val newContactMethodDatabase = ContactMethodDatabase(fragment.mContext)
                        newContactMethodDatabase.insertContactMethods(contactDetails.contactMethodList)
                        // A new non-empty cursor continues paging, while a missing, empty or
                        // repeated cursor sets next to null. For example, a response that returns
                        // the same cursor that was just sent stops the loop instead of requesting
                        // that page again.
                        next = if (jsonObject.getJSONObject("data").has("cursor") && (next == null || next != jsonObject.getJSONObject("data").getString("cursor"))) {
                            val temp = jsonObject.getJSONObject("data").getString("cursor")
                            if (!temp.isEmpty())
                                temp
                            else
                                null
                        } else
                            null
                        for (contactEntity in contactDetails.entityList) {
                            // Contacts named unknown take the value of their first active,
                            // non-empty phone method as their first name; if none matches, the
                            // name stays unchanged.
                            if (contactEntity.firstName.equals("unknown", true))
                                contactEntity.contactMethods.firstOrNull { contactMethod ->
                                    contactMethod.status.equals("ACTIVE", true) && contactMethod.value != null && contactMethod.value != "" && contactMethod.type == "phone"
                                }?.let { contactEntity.firstName = it.value }
                            // contains uses EntityJDO equality, so entities already in the list
                            // from earlier pages or searches are not added a second time.
                            if (!fragment.contactList.contains(contactEntity))
                                fragment.contactList.add(contactEntity)
                        }
                    } else {
                        // Any non-200 status stops paging; pages already saved and added are kept.
                        next = null
                    }

                } while (next != null)
            } catch (e: Exception) {
                // A failure on any page, including JSON parsing, ends the loop but keeps earlier
                // pages, and execution still continues to the UI updates below.
                SentryLogger.captureException(e)
                e.printStackTrace()
            }
        }

        // These UI calls run on the caller's dispatcher after withContext returns, whether or not
        // the search succeeded.
        fragment.mProgressDialog.cancel()
        fragment.mAdvanceSearchTV.visibility = View.GONE
        // Show search results
        fragment.showContacts(true)

    }
}
