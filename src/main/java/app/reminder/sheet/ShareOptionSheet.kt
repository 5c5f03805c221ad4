/*
 * Shows a bottom sheet with ways to share an Interaction: send it to one of up to three suggested
 * users, open a contact chooser, forward it by email, or hand SMS off to the caller's
 * ShareListener. onCreateDialog builds the whole view. It reads preferences and the
 * SharePresenter's user list, hides options according to preference flags and account restriction,
 * binds up to three users and wires every click. Picking a user runs shareWithUser, which checks
 * connectivity, builds a JSON payload, stores a progress dialog in `dialog` and passes the payload
 * to SharePresenter.sendShare. The click handlers rely on lateinit fields assigned in
 * onCreateDialog, so they can only run after it.
 */
package app.reminder.sheet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import app.helpers.CommonHelper
import app.helpers.PreferenceHelper
import app.helpers.TimeHelper
import imaging.RequestOptionsBuilder
import app.presenter.MessageFragmentPresenterImpl
import app.presenter.SharePresenter
import app.ui.binding.ShareOptionSheetBinding
import util.ResultUnwrapper
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ContactChooserActivity
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import contracts.ShareView
import org.json.JSONArray
import org.json.JSONObject

class ShareOptionSheet(pActivity: FragmentActivity, private var interaction: Interaction, private val listener: ShareListener): BottomSheetDialogFragment(), ShareView{

    /**
     * Holds the constructor's activity, not the fragment's attached one; Intents, system services,
     * Glide and preferences all go through it.
     */
    private var mActivity: Activity = pActivity
    private lateinit var mPresenter: SharePresenter
    private lateinit var mPreference: SharedPreferences
    /**
     * Filled once in onCreateDialog from the presenter; indices 0, 1 and 2 feed the three user
     * slots in that order.
     */
    private var users = ArrayList<EntityJDO>()
    private lateinit var mUserOneIV: AvatarView
    private lateinit var mUserTwoIV: AvatarView
    private lateinit var mUserThreeIV: AvatarView

    private lateinit var mCloseButton: AppCompatImageView
    private lateinit var mUserNameTV : LatoTextView
    private lateinit var mUserOneTV: LatoTextView
    private lateinit var mUserTwoTV: LatoTextView
    private lateinit var mUserThreeTV: LatoTextView
    private lateinit var mUserOneLayout: LinearLayout
    private lateinit var mUserTwoLayout: LinearLayout
    private lateinit var mUserThreeLayout: LinearLayout
    private lateinit var mSearchContact: LinearLayout

    private lateinit var mForwardEmailLayout: RelativeLayout
    private lateinit var mSendSmsLayout: RelativeLayout
    private lateinit var mShareConnectContainer: LinearLayout

    private lateinit var mCommonHelper: CommonHelper
    /**
     * Rebuilt for each share, then passed to sendShare alongside the JSON that embeds the same
     * text.
     */
    private var sharedMessage = ""
    private val TAG = "ShareOptionSheet"
    /**
     * Set in onCreateDialog from HipaaAccounts.isHipaaAccount; when true, both the SMS row and the
     * share-with-connect container are hidden.
     */
    private var isAccountRestricted= false
    /**
     * Progress dialog created in shareWithUser; getDialog2 returns it and setDialog replaces it.
     */
    private var dialog: Dialog? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    interface ShareListener{
        fun onResult()
    }

    /**
     * A slot is made visible only when its index is below users.size, so users[0] exists whenever
     * slot one is visible.
     */
    private fun onUserOneClicked(){
        if (mUserOneLayout.visibility == View.VISIBLE){
            shareWithUser(users[0])
        }
    }

    private fun onUserTwoClicked(){
        if (mUserOneLayout.visibility == View.VISIBLE){
            shareWithUser(users[1])
        }
    }

    private fun onUserThreeClicked(){
        if (mUserOneLayout.visibility == View.VISIBLE){
            shareWithUser(users[2])
        }
    }

    /**
     * Passes the whole interaction under the key "interacton_intent", spelled as it stands, so the
     * chooser must read that exact key; the sheet then closes.
     */
    private fun openContactChooser() {
        mActivity.startActivity(Intent(mActivity, ContactChooserActivity::class.java)
                .putExtra("interacton_intent", interaction))
        dismiss()
    }

    private fun notifyShareListener(){
        listener.onResult()
    }

    /**
     * Started from mActivity, so request code 102 comes back to that activity's onActivityResult,
     * not to this fragment.
     */
    private fun openForwardEmail() {
        mActivity.startActivityForResult(Intent(mActivity, ForwardViaEmailActivity::class.java).putExtra("interactionID", interaction.interactionId).putExtra("label_id", interaction.labelId)
                .putExtra("customer_name", interaction.customerName), 102)
        dismiss()
    }


    /**
     * Sends nothing and shows a toast when there is no active connected network. When building the
     * JSON throws, jsonString becomes null, so no progress dialog appears and sendShare is
     * skipped, but the keyboard is still hidden.
     */
    private fun shareWithUser(jdo: EntityJDO){
        val connec = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connec.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isConnected
        var jsonString: String?
        if (isConnected){
            try {
                // Builds a mention token from the user's id and trimmed name; for id "u1" and name
                // " A B " the message becomes "Shared message with <@u1|A B> ".
                sharedMessage = "Shared message with "
                sharedMessage += "<@" + jdo.id + "|" + jdo.name.trim() + "> "
                val jsonObject = JSONObject()
                // Missing preference keys fall back to "" rather than null.
                jsonObject.put("brandId", mPreference.getString("brand_id", ""))
                jsonObject.put("interactionId", interaction.interactionId)
                jsonObject.put("isMessageRead", true)
                jsonObject.put("userEmail", mPreference.getString("user_login", ""))
                jsonObject.put("decodedNotesString", sharedMessage)
                // Sends the unwrapped label id as a one-element JSON array.
                jsonObject.put("label", JSONArray(setOf(ResultUnwrapper.unwrap(interaction.labelId))))
                jsonObject.put("accountNumber", interaction.accountNumber)

                Log.d(TAG, "JsonObject: $jsonObject")

                jsonString = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                jsonString = null
            }
            if (jsonString != null){
                val message = "Sharing with ${jdo.firstName}"
                // Kept in the field so getDialog2 can return it while the share request runs.
                dialog = createProgressDialog(mActivity, message)


                mPresenter.sendShare(sharedMessage, interaction, jsonString, jdo)

            }
            CommonHelper.hideKeyboard(activity)
        } else {
            showToast(mActivity, "There is no internet connection")
        }
    }

    override fun dismissDialogAndFinish(pContext: Context, finishActivity: Boolean) {
        super<ShareView>.dismissDialogAndFinish(pContext, finishActivity)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        super<ShareView>.showToast(pContext, pToastValue)
    }

    companion object{
        const val DEFAULT_VALUE = 0
    }

    /**
     * Loads the photo with Glide when photoID is neither null nor the literal string "null".
     * Otherwise it draws an initial with a random colour: '#' when CommonHelper.isNumeric reports
     * the first name as numeric, else the first character of firstName.
     */
    fun bindUser(pEntityJDO: EntityJDO, avatarView: AvatarView, nameView: LatoTextView) {
        nameView.text = pEntityJDO.name
        if (pEntityJDO.photoID != null && "null" != pEntityJDO.photoID) {

            Glide.with(mActivity)
                    .load(pEntityJDO.photoID)
                    .apply(RequestOptionsBuilder.defaultOptions())
                    .into(avatarView)

        }
        else {
            if (CommonHelper.isNumeric(pEntityJDO.firstName)) {
                avatarView.setInitialAndColor('#',CommonHelper.getRandomColor(mActivity))
            } else {
                avatarView.setInitialAndColor(pEntityJDO.firstName[0],CommonHelper.getRandomColor(mActivity))
            }
        }
    }

    /**
     * Lets ShareView code reach the progress dialog created during a share.
     */
    override fun getDialog2(): Dialog? {
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateDialog, so the BottomSheetDialTheme style applies to the dialog it
        // creates.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog: ")
        // Kept in a field so setContentView can be called on it once all rows are configured.
        bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val view = ShareOptionSheetBinding.inflate(layoutInflater).root

        mUserNameTV = view.findViewById(R.id.tv_user)!!
        mCloseButton = view.findViewById(R.id.button_close)!!
        mUserOneLayout = view.findViewById(R.id.user_one_layout)!!
        mUserTwoLayout = view.findViewById(R.id.user_two_layout)!!
        mUserThreeLayout = view.findViewById(R.id.user_three_layout)!!
        mSearchContact = view.findViewById(R.id.ll_search)!!

        mUserOneIV = view.findViewById(R.id.user_one)!!
        mUserTwoIV = view.findViewById(R.id.user_two)!!
        mUserThreeIV = view.findViewById(R.id.user_three)!!

        mUserOneTV = view.findViewById(R.id.tv_one)!!
        mUserTwoTV = view.findViewById(R.id.tv_two)!!
        mUserThreeTV = view.findViewById(R.id.tv_three)!!

        mForwardEmailLayout = view.findViewById(R.id.forward_to_email)!!
        mSendSmsLayout = view.findViewById(R.id.rl_forward_sms)!!
        mShareConnectContainer = view.findViewById(R.id.share_with_connect)!!

        // Every preference read below, and the ones in shareWithUser, use this instance.
        mPreference = PreferenceHelper(mActivity).preferences

        mCommonHelper = CommonHelper()

        isAccountRestricted = MessageFragmentPresenterImpl.HipaaAccounts.isHipaaAccount(interaction.accountNumber)

        // The SMS row hides when the account is restricted or when "is_forward_sms_enabled" is
        // false or absent.
        if (isAccountRestricted || mPreference.getBoolean("is_forward_sms_enabled", false).not()){
            mSendSmsLayout.visibility = View.GONE
        }

        // The share-with-connect container hides when "is_well_received_enable" is true or the
        // account is restricted.
        if (mPreference.getBoolean("is_well_received_enable", false) || isAccountRestricted ){
            mShareConnectContainer.visibility = View.GONE
        }

        mPresenter = SharePresenter(mActivity, this)

        // A null user list leaves users empty and the container untouched; an empty list hides the
        // container.
        mPresenter.users?.let {

            if (it.isEmpty()){
                mShareConnectContainer.visibility = View.GONE
            } else {
                users.addAll(it)
            }

        }

        // Any exception while formatting the title or taken time falls back to showing the agent
        // name alone.
        try {
            // Titles that look like phone numbers are shown in US number format
            val number = if (Regex("^(\\+\\d{1,2}\\s?)?1?\\-?\\.?\\s?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$").matches(interaction.title)){
                PhoneNumberUtils.formatNumber(interaction.title, "US")
            } else {
                interaction.title
            }
            mUserNameTV.text = "$number - ${TimeHelper.formatDate(interaction.takenTime)}"
        } catch (e: Exception){
            e.printStackTrace()
            mUserNameTV.text = interaction.agentName
        }

        // Shows at most three slots; with two users, slots one and two become visible and the loop
        // breaks at i = 2.
        if (users.size > 0){
            for (i in 0..2){
                if (i >= users.size)
                    break
                when (i){
                    0 -> {
                        mUserOneLayout.visibility = View.VISIBLE
                        bindUser(users[i], mUserOneIV, mUserOneTV)
                    }
                    1 -> {
                        mUserTwoLayout.visibility = View.VISIBLE

                        bindUser(users[i],mUserTwoIV, mUserTwoTV )

                    }
                    else -> {
                        mUserThreeLayout.visibility = View.VISIBLE

                        bindUser(users[i],mUserThreeIV, mUserThreeTV)

                    }
                }
            }
        }

        mCloseButton.setOnClickListener{
            dismiss()
        }

        mUserOneLayout.setOnClickListener {
            onUserOneClicked()
        }

        mUserTwoLayout.setOnClickListener {
            onUserTwoClicked()
        }

        mUserThreeLayout.setOnClickListener {
            onUserThreeClicked()
        }

        mSearchContact.setOnClickListener {
            openContactChooser()
        }

        mForwardEmailLayout.setOnClickListener {
            openForwardEmail()
        }

        // Only notifies the listener; the sheet sends nothing itself and stays open.
        mSendSmsLayout.setOnClickListener{
            notifyShareListener()
        }

        bottomSheetDialog!!.setContentView(view)
        // Applied last, so the "is_fhir" flag hides both containers whatever the earlier checks
        // decided.
        if(mPreference.getBoolean("is_fhir",false)){
            mShareConnectContainer.visibility = View.GONE
            mSendSmsLayout.visibility = View.GONE
        }
        return bottomSheetDialog as BottomSheetDialog
    }

    override fun showConfirmDialog(context: Context) {
        throw java.lang.NullPointerException()
    }

    override fun createProgressDialog(pContext: Context, pProgressString: String): Dialog {
        return super<ShareView>.createProgressDialog(pContext, pProgressString)
    }

    /**
     * Replaces the stored progress dialog that getDialog2 returns.
     */
    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }
}
