/*
 * Lets the user enter up to three email and name rows, checks them, and sends them as a JSON array
 * of invites through InvitePresenter. Each row is kept in emailRows as a JSONObject that holds the
 * inflated row layout and that row's own list of asset accounts. onCreate adds the first row and
 * asks the presenter for accounts. Each LiveData emission passed to observeAssetAccounts goes
 * through onAssetsChanged, which reorders the shared list and refills every row's list and
 * RecyclerView. The companion functions take the activity as an argument and use its private
 * state; sendInvites only builds and sends the payload after validateEmails passes.
 */
package com.dalsanix.anywhereworks.activity

import adapter.AssetAccountAdapter
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.`object`.AssetAccount
import contracts.AssetAccountView
import contracts.BaseView
import app.ui.binding.ActivityInviteByEmailBinding
import app.ui.binding.BaseDataBinding
import app.helpers.CommonHelper
import app.ui.listeners.BackNavigationClickListener
import app.ui.listeners.CheckedChangeHandler
import app.ui.listeners.InvitePeopleCheckedListener
import app.ui.listeners.MiscClickListener
import org.json.JSONArray
import org.json.JSONObject
import app.presenter.InvitePresenter

class InvitePeopleByEmailActivity : AppCompatActivity(), AssetAccountView {


    /**
     * Holds this activity; it is passed to InvitePresenter as its context.
     */
    private lateinit var mContext: InvitePeopleByEmailActivity

    private val logTag = "InvitePeopleByEmailActivity"

    private lateinit var  mPresenter : InvitePresenter

    /**
     * Master account list that onAssetsChanged reorders; rows never hold this list itself, only
     * lists built from cloneObject() of its entries.
     */
    private var assetAccounts = arrayListOf<AssetAccount>()

    private lateinit var mCommonHelper: CommonHelper
    private var dialog: Dialog? = null

    private lateinit var mEmailLayoutContainer: LinearLayout

    /**
     * Both the next key into emailRows and the number of rows added so far; nothing shown lowers
     * it, so the third row permanently hides the add-more control.
     */
    private var emailRowCount = 0

    /**
     * LinkedHashMap keeps insertion order, so validation stops at the top-most bad row and the
     * payload follows the on-screen order.
     */
    private var emailRows = LinkedHashMap<Int, JSONObject>()


    private val emailLayoutKey = "email_layout"

    private val accountListKey = "account_list"

    private lateinit var activityInviteByEmailBinding: ActivityInviteByEmailBinding
    private lateinit var headerbinding: BaseDataBinding



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityInviteByEmailBinding = ActivityInviteByEmailBinding.inflate(layoutInflater)
        setContentView(activityInviteByEmailBinding.root)
        headerbinding = activityInviteByEmailBinding.headerBtnInclude
        // The !! throws if the inflated layout has no emailLayoutContainer.
        mEmailLayoutContainer = findViewById(R.id.emailLayoutContainer)!!
        mContext = this@InvitePeopleByEmailActivity
        mCommonHelper = CommonHelper(this)

        headerbinding.headerTitle.text = "Send Email Invitations"


        headerbinding.headerActionButton.text = "Invite"
        headerbinding.headerActionButton.setOnClickListener(MiscClickListener(this, 7))


        activityInviteByEmailBinding.inviteOptionCheckBox.setOnCheckedChangeListener(InvitePeopleCheckedListener(this))


        activityInviteByEmailBinding.memberRoleButton.setOnCheckedChangeListener(CheckedChangeHandler(this, 1))


        headerbinding.headerBackButton.setOnClickListener(ViewClickDispatcher(this, 9))


        activityInviteByEmailBinding.addMoreLayout.setOnClickListener(BackNavigationClickListener(this, 7))


        // At this point assetAccounts is still empty, so the first row starts with an empty
        // account list that onAssetsChanged fills later.
        addEmailRow()


        mPresenter = InvitePresenter(mContext, this)

        mPresenter.fetchAssetAccounts()

        // This is set after the CheckedChangeHandler is attached, so the handler runs if this
        // changes the button's state.
        activityInviteByEmailBinding.memberRoleButton.isChecked = true

    }


    private fun validateEmails(): Boolean {

        var emailList = arrayListOf<String>()

        for (entry in emailRows.values) {

            // check for text
            val layout = entry[emailLayoutKey] as LinearLayout

            val txtEmail = layout.findViewById<View>(R.id.editTextViewEmail) as LatoEditText

            val txtName = layout.findViewById<View>(R.id.editTextViewName) as LatoEditText
            var email = txtEmail.text.toString().trim()
            var name = txtName.text.toString().trim()

            if (email.isEmpty()) {
                txtEmail.error = "Email should not be Empty"
                txtEmail.requestFocus()
                return false
            } else if (email.isNotEmpty()) {
                if (!CommonHelper.isValidEmail(email)) {
                    txtEmail.error = "Please Enter a Valid Email"
                    txtEmail.requestFocus()
                    return false
                }
            }
            if (name.isEmpty()) {
                txtName.error = "Name should not be Empty"
                txtName.requestFocus()
                return false
            } else {
                // Clears any error left on the email field by an earlier attempt once this row's
                // name is present.
                txtEmail.error = null
            }

            // checking for duplicates
            if (emailList.contains(email)) {
                txtEmail.error = "Email Already Exist"
                txtEmail.requestFocus()
                return false
            } else if (email.isNotEmpty()) {
                emailList.add(email)
            }

            activityInviteByEmailBinding.memberRoleButton.isChecked
        }
        return true
    }





    /**
     * Leaving for InviteFlowResponseActivity and finishing this screen is how the end of a load is
     * handled here.
     */
    override fun hideLoadingView() {

        startActivity(Intent(this, InviteFlowResponseActivity::class.java))
        finish()
        overridePendingTransition(R.anim.activity_down_to_up, R.anim.activity_nothing)
    }

    /**
     * The isDismiss argument is ignored; false is always passed on.
     */
    override fun dismissDialogAndFinish(pContext: Context, isDismiss: Boolean) {
        BaseView.BaseViewHelper.dismissAndFinish(this, false, pContext)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        BaseView.BaseViewHelper.showToastMessage(pToastValue, pContext)
    }

    /**
     * Inflates a row without attaching it, then adds it to the container, so the container's
     * layout params apply. The row's roles section starts hidden. emailRowCount goes 0→1→2→3, and
     * add-more is hidden when the count reaches 3.
     */
    fun addEmailRow() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


        val newRow =

            inflater.inflate(R.layout.email_adapter_layout, mEmailLayoutContainer, false) as LinearLayout

        mEmailLayoutContainer.addView(newRow)

        val map = JSONObject()

        Log.d(logTag, "AssetAccountList size " + assetAccounts.size)

        // Takes a snapshot of the accounts as loaded now. It is empty if no emission has arrived
        // yet.
        val accountList = cloneAccounts(assetAccounts)
        map.put(emailLayoutKey, newRow)
        map.put(accountListKey, accountList)
        emailRows[emailRowCount] = map

        newRow.findViewById<LinearLayout>(R.id.rolesLayout)!!.visibility = View.GONE

        emailRowCount++

        if (emailRowCount == 3) {
            activityInviteByEmailBinding.addMoreLayout.visibility = View.GONE
        }



    }


    /**
     * Observes with this activity as the lifecycle owner, so emissions reach onAssetsChanged only
     * while the activity is active.
     */
    override fun observeAssetAccounts(list: LiveData<List<AssetAccount>>) {
        list.observe(this) { onAssetsChanged(this, it) }
    }

    override fun getDialog2(): Dialog? {
        return this.dialog
    }

    /**
     * Sets an error on each row whose trimmed email is not found in pEmailList; rows that are
     * found keep whatever error they already had.
     */
    override fun parseAssetAccounts(pEmailList : ArrayList<String>) {

        for (entry in emailRows.values) {

            val layout = entry[emailLayoutKey] as LinearLayout

            val txtEmail = layout.findViewById<View>(R.id.editTextViewEmail) as LatoEditText
            if (!pEmailList.contains(
                    txtEmail.text.toString().trim())) {
                txtEmail.error = "user already exists with given emailId"
            }
        }
    }

    companion object {

        val INITIAL_INDEX = 0


        /**
         * Builds a new list from cloneObject() of each account, so each row's adapter gets its own
         * list object.
         */
        private fun cloneAccounts(accounts: ArrayList<AssetAccount>): ArrayList<AssetAccount> {
            val list = ArrayList<AssetAccount>()
            for (account in accounts) list.add(account.cloneObject())
            return list
        }

        /**
         * Does nothing unless every row validates. The name is split at the first space: "Ana
         * Maria Lopez" gives firstName "Ana" and lastName "Maria Lopez", while "Ana" gives "Ana"
         * and "".
         */
        fun sendInvites(context: InvitePeopleByEmailActivity) {



            if ((context.validateEmails())) {
                var invitesPayload = JSONArray()

                var emailList = ArrayList<String>()
                emailList.clear()
                for (entry in context.emailRows.entries) {

                    var email: String? = null
                    val obj = JSONObject()
                    val map = entry.value
                    val layout = map[context.emailLayoutKey] as LinearLayout
                    val assetAccounts = map[context.accountListKey] as ArrayList<AssetAccount>

                    Log.d("InviteFlow", "account list" + assetAccounts.size)

                    // get email
                    val txtEmail = layout.findViewById<View>(R.id.editTextViewEmail) as LatoEditText
                    email = txtEmail.text.toString().trim()
                    // After validateEmails this is true for every row, so each row adds one object
                    // to the payload.
                    if (email.isNotEmpty()) {

                        val checkboxAdmin = layout.findViewById<View>(R.id.adminRadioButton) as RadioButton

                        // get name, split at the first space into first and last name
                        val txtName = layout.findViewById<View>(R.id.editTextViewName) as LatoEditText
                        val userName = txtName.text.toString().trim()
                        var firstName = userName
                        var lastName = ""
                        if (userName.isEmpty()) {
                            firstName = ""
                        } else {
                            if (userName.contains(" ")) {
                                firstName = userName.substring(0, userName.indexOf(" "))
                                lastName = userName.substring(userName.indexOf(" ") + 1, userName.length)


                            }
                        }

                        obj.put("email", email)
                        obj.put("firstName", firstName)
                        obj.put("lastName", lastName)



                        // Invites carry a role key only while the member button is checked;
                        // otherwise the object has just email and names.
                        if (context.activityInviteByEmailBinding.memberRoleButton.isChecked) {
                            obj.put("role", "member")
                        }


                        invitesPayload.put(obj)


                    }

                }
                if ( emailList.isEmpty()) {

                }
                Log.d(context.logTag, "Invite People Payload$invitesPayload")
                var payloadString = ""

                payloadString = invitesPayload.toString()
                if(payloadString == "error"){
                    context.showToast(context, "Seems, No Account Found to Invite")
                }else{
                    // The invite-option checkbox state is passed as inviteUsers' second argument;
                    // the payload is the same either way.
                    if(context.activityInviteByEmailBinding.inviteOptionCheckBox.isChecked){

                        context. mPresenter.inviteUsers(payloadString, true)
                    }else {

                        context. mPresenter.inviteUsers(payloadString, false)
                    }}



            }

        }

        /**
         * Hides the roles section on every existing row when checked is true; a false value
         * changes nothing.
         */
        @JvmStatic fun hideRowDetails(context: InvitePeopleByEmailActivity, checked: Boolean) {

            if (checked) {

                for (entry in context.emailRows.entries) {

                    val layout = entry.value[context.emailLayoutKey] as LinearLayout


                    var roleLayout2 = layout.findViewById<View>(R.id.rolesLayout) as LinearLayout

                    roleLayout2.visibility = View.GONE
                }
            }
        }

        /**
         * A new row is added only when all current rows pass validation, so an empty or invalid
         * row blocks adding more.
         */
        fun addRowIfValid(context: InvitePeopleByEmailActivity) {


            if (context.validateEmails()) {
                context.addEmailRow()
            }
        }

        /**
         * Each call replaces the existing list with the emitted one. A null list throws.
         */
        fun onAssetsChanged(context: InvitePeopleByEmailActivity, assetAccountList: List<AssetAccount>?) {

            // Replaces the master list, then moves active accounts with a non-empty title to the
            // front while keeping their order: [A inactive, B active "x", C active ""] becomes [B,
            // A, C].
            Log.i(context.logTag, "Asset Onchanged called")
            context.assetAccounts.clear()
            context.assetAccounts.addAll(assetAccountList!!)

            val activeAccountRemove = arrayListOf<AssetAccount>()

            // active accounts with a title are moved to the top of the list
            for (assetAccount in context.assetAccounts) {

                if(assetAccount.title != null  && assetAccount.title.length > 0 && assetAccount.isActive) {

                    activeAccountRemove.add(assetAccount)
                }
            }
            context.assetAccounts.removeAll(activeAccountRemove)
            context.assetAccounts.addAll(0, activeAccountRemove)
            // Every row's list is refilled with fresh clones of the reordered master list, so any
            // earlier per-row copies are replaced.
            for (entry in context.emailRows.entries) {

                val layout = entry.value[context.emailLayoutKey] as LinearLayout
                val assetAccounts = entry.value[context.accountListKey] as ArrayList<AssetAccount>
                assetAccounts.clear()
                assetAccounts.addAll(cloneAccounts(context.assetAccounts))
                val recyclerView = layout.findViewById<View>(R.id.rlv_asset_accounts) as RecyclerView
                // The adapter is created once per row using the list stored in the row's map. That
                // list is cleared and refilled in place, and later emissions go through
                // updateAccounts.
                if (recyclerView.adapter == null) {
                    val accountAdapter = AssetAccountAdapter(context, assetAccounts)

                    recyclerView.layoutManager = LinearLayoutManager(context)
                    recyclerView.adapter = accountAdapter
                } else {
                    (recyclerView.adapter as AssetAccountAdapter).updateAccounts(assetAccounts)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit)
    }

    override fun createProgressDialog(pContext: Context,
                                      pMessage: String?
    ): Dialog? {
        return BaseView.BaseViewHelper.showProgressDialog(this, pMessage, pContext)
    }
override  fun showConfirmDialog(context: Context) {
    throw NullPointerException()
}
    /**
     * Stores the dialog that getDialog2 returns.
     */
    override fun setDialog(progressDialog: Dialog?) {
        dialog = progressDialog
    }
}
