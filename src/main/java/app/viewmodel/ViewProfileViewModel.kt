/*
 * Backs a profile screen: each public action launches a coroutine on the injected dispatcher,
 * calls ViewProfileRepository with the token stored under "fullAuth_accessToken", and writes the
 * outcome into private MutableLiveData fields that the screen observes through the getters. Block
 * and verification requests raise their own loading flag before the call and clear it afterwards,
 * and report failures through the shared message field. Follow state is written by both
 * checkFollowStatus and changeUserFollowStatus, so whichever finishes last sets it.
 * fetchContactMethods fills the contact list and can also overwrite the blocked and verified state
 * with the server's values.
 */
package app.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.helpers.PreferenceHelper
import parser.ContactParser
import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody
import com.dalsanix.anywhereworks.data_model.StatusDetails
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.repository.ViewProfileRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The caller chooses where the coroutines run; because they set LiveData.value, which is only
 * allowed on the main thread, this dispatcher must run there.
 */
class ViewProfileViewModel(private val pContext: Application,private val pCouroutineContext: CoroutineDispatcher) :
    AndroidViewModel(pContext) {

    private val tag = "ViewProfileViewModel"

    private val verifiedLiveData = MutableLiveData<Boolean>()
    private val followLiveData = MutableLiveData<Boolean>()
    private val loadingLiveData = MutableLiveData<Boolean>()
    private val blockedLiveData = MutableLiveData<Boolean>()
    private val messageLiveData = MutableLiveData<String>()
    private val verificationLoadingLiveData = MutableLiveData<Boolean>()
    private val contactMethodsLiveData= MutableLiveData<List<ContactMethod>>()

    /**
     * The repository is built on first use of repository, not when the view model is constructed.
     */
    private val repositoryLazy = lazy {
        ViewProfileRepository(pContext)
    }

    private val repository by repositoryLazy

    /**
     * Each call reads the token from these preferences when it runs, so a token saved after
     * construction is still picked up.
     */
    private val preferences:SharedPreferences = PreferenceHelper(pContext).preferences

    fun blockUnblockCustomerProfile(pCustomerId: String, pAccountId: String, block: Boolean) {
        val trimmedCustomer = pCustomerId.trim()
        // A blank or whitespace-only customer id makes the call a no-op: no loading flag, no
        // request and no message.
        if (!trimmedCustomer.equals("", true)) {
            loadingLiveData.value = true
            viewModelScope.launch(pCouroutineContext) {
                val lBlockUnblockCustomerBody = BlockUnblockProfileBody(pCustomerId, pAccountId, block)
                // The word is put into the success text, so block = true yields " You have blocked
                // this contact".
                val action = if (block) "blocked" else "unblocked"
                val lBlockUnblockCustomerResponse = repository.blockUnblockCustomer(
                    lBlockUnblockCustomerBody,
                    preferences.getString("fullAuth_accessToken", "")!!)
                Log.d(tag, "the lBlockUnblockCustomerResponse is $lBlockUnblockCustomerResponse")

                if (lBlockUnblockCustomerResponse != null) {
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, posts the generic error.
                    if (lBlockUnblockCustomerResponse.code() == 200) {
                        loadingLiveData.value = false
                        Log.d(tag, "the lBlockUnblockCustomerBody is $lBlockUnblockCustomerBody")
                        // The blocked state takes the requested value rather than a value read
                        // back from the server.
                        blockedLiveData.value = block
                        postMessage(" You have $action this contact", false)
                    } else {
                        loadingLiveData.value = false
                        postMessage("Something went wrong", false)
                    }
                } else {
                    loadingLiveData.value = false
                    postMessage("Something went wrong", false)
                }
            }
        }

    }

    /**
     * Both the general loading flag and the message are set, so passing false also clears the
     * spinner that blockUnblockCustomerProfile raised.
     */
    private fun postMessage(message:String, showloader:Boolean) {
        loadingLiveData.value = showloader
        messageLiveData.value = message
    }

    fun changeAccountVerificationStatus(accountId: String, customerId: String, block: Boolean) {
        if (!accountId.trim().equals("", true)) {
            verificationLoadingLiveData.value = true
            viewModelScope.launch(pCouroutineContext) {
                // Here the block argument selects verification: true sends "verify", false sends
                // "unverify".
                val event = if (block) "verify" else "unverify"
                val lContactResponse = repository.updateAccountVerification(customerId, accountId, event, preferences.getString("fullAuth_accessToken","")!!)
                Log.d(tag, "the lContactResponse is $lContactResponse")

                if (lContactResponse != null) {
                    // Success needs a 2xx response, a non-null body and pSuccess set to true; if
                    // any of these is missing, the verification loader is cleared and the generic
                    // error is posted.
                    if (lContactResponse.isSuccessful && lContactResponse.body() != null) {
                        val lStatusDetails = lContactResponse.body() as StatusDetails?
                        if (lStatusDetails != null && lStatusDetails.pSuccess) {
                            verificationLoadingLiveData.value = false
                            // The verified state matches the event that was sent, so a successful
                            // "unverify" publishes false.
                            verifiedLiveData.value = event.equals("verify",true)
                        } else {
                            verificationLoadingLiveData.value = false
                            postMessage("Something went wrong", false)
                        }
                    } else {
                        verificationLoadingLiveData.value = false
                        postMessage("Something went wrong", false)
                    }
                } else {
                    verificationLoadingLiveData.value = false
                   postMessage("Something went wrong", false)

                }
            }
        }
    }

    fun changeUserFollowStatus(userId: String, follow: Boolean) {
        viewModelScope.launch(pCouroutineContext) {
            val currentToken = preferences.getString(
                        "fullAuth_accessToken",
                        ""
                    )!!.trim()
            // If no token is stored, nothing is published at all: no loader, no message and no
            // follow state.
            if (currentToken != "") {
                // This turns the loader on, and observers of the message also receive an empty
                // string.
                postMessage("", true)
                val actionResult = repository.followUnfollowUser(
                    follow,
                    preferences.getString("fullAuth_accessToken", "")!!,
                    userId
                )
                postMessage("", false)
                // The repository's result becomes the follow state as it is.
                followLiveData.value = actionResult
            }
        }
    }

    fun checkFollowStatus(userId: String) {
        viewModelScope.launch(pCouroutineContext) {
            val currentToken = preferences.getString(
                        "fullAuth_accessToken",
                        ""
                    )!!.trim()
            if (currentToken != "") {
                val status = repository.getFollowStatus(
                    preferences.getString("fullAuth_accessToken", "")!!,
                    userId
                )
                // The same field is written by changeUserFollowStatus.
                followLiveData.value = status
            }
        }
    }

    /**
     * No LiveData is updated, so the screen gets no signal that the deletion has finished.
     */
    fun deleteContactAndMethod(contactId:String){
        viewModelScope.launch(pCouroutineContext){
            repository.deleteContactAndMethodById(contactId)
        }
    }

    fun fetchContactMethods(userId:String){
        viewModelScope.launch (pCouroutineContext){
            val contactResponse = repository.fetchContactDetails(userId,preferences.getString("fullAuth_accessToken","")!!)
           // A null or empty response leaves the contact list and both statuses unchanged.
           if(contactResponse!=null && contactResponse.isNotEmpty()) {
               contactMethodsLiveData.value = ContactParser.parseContacts(contactResponse)
               // a customer's block and verification state as the server holds them
               JSONObject(contactResponse).optJSONObject("data")?.optJSONObject("contact")?.let { contact ->
                   if (contact.has("blocked")) blockedLiveData.value = contact.optBoolean("blocked")
                   // The has() checks mean a missing key keeps the earlier value instead of
                   // resetting it to false.
                   if (contact.has("isVerified")) verifiedLiveData.value = contact.optBoolean("isVerified")
               }
           }
        }
    }

    /**
     * The getters hand out the mutable holders themselves, so observers can also write into them.
     */
    fun getBlockedStatus(): MutableLiveData<Boolean> {
        return blockedLiveData
    }

    fun getVerifiedStatus(): MutableLiveData<Boolean> {
        return verifiedLiveData
    }

    fun getFollowStatus(): MutableLiveData<Boolean> {
        return followLiveData
    }

    fun getVerificationLoading():MutableLiveData<Boolean>{
        return verificationLoadingLiveData
    }

    fun getLoading():MutableLiveData<Boolean>{
        return loadingLiveData
    }

    fun getContactMethods():MutableLiveData<List<ContactMethod>>{
        return contactMethodsLiveData
    }

    fun getMessage():MutableLiveData<String>{
        return messageLiveData
    }
}
