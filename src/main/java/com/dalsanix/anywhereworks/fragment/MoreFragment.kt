/*
 * Shows the signed-in user's profile header and a settings menu, and opens the screens behind each
 * row. onAttach stores the context. onCreateView then inflates the layout, binds the views, and
 * hides or shows rows based on the stored role and feature flags. It also creates the presenter
 * and registers a local broadcast receiver. The EntityView callbacks fill the header and set the
 * shared state (mEntityJDO, mContactMethods, isAdmin) that the click handlers and the receiver
 * read, so updateEntity must run before any of those use it. Profile changes come back through
 * onActivityResult or the "contact_profile_update" broadcast, and both go through applyEntity.
 */
package com.dalsanix.anywhereworks.fragment

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalsanix.anywhereworks.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.activity.AccountAccessMainActivity
import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.repository.ViewProfileRepository
import app.role.UserRole
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import parser.ContactParser
import app.presenter.LogoutPresenter
import app.presenter.MoreFragmentPresenter
import contracts.EntityView
import contracts.Refreshable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoreFragment : Fragment(), EntityView, View.OnClickListener, Refreshable {
    /**
     * Assigned in onAttach. The lazy properties below read it on first use, so they must not be
     * touched before the fragment is attached.
     */
    private lateinit var mContext: Context
    private lateinit var mInflateView: View
    private val TAG: String = "MoreFragmentNew2"
    private lateinit var mPresenterInstance: MoreFragmentPresenter
    private lateinit var mProfileIV: AvatarView
    private lateinit var mProfileEditIV: RelativeLayout
    private var mNameTV: LatoTextView? = null
    private lateinit var mProfileHeaderView: RelativeLayout
    private lateinit var mLocationTV: LatoTextView
    private lateinit var mRoleTV: LatoTextView
    private lateinit var mEmailTV: LatoTextView
    private lateinit var mMobileNoTV: LatoTextView
    private lateinit var mNotificationTV: LatoTextView
    private lateinit var mInviteTV: LatoTextView
    private lateinit var mCompanyDetailTV: LatoTextView
    private lateinit var mCompanyDetailDivider: View
    private lateinit var mBillingTV: LatoTextView
    private lateinit var mDirectoryTV: LatoTextView
    private lateinit var mReferAFriend: LatoTextView
    private lateinit var mHelpTV: LatoTextView
    private lateinit var accountAccess: LatoTextView

    private lateinit var mVersionNoTV: LatoTextView
    private lateinit var mPreference: SharedPreferences
    /**
     * Set only by updateEntity. It is forwarded to the edit-profile screen as "is_admin", and
     * applyEntity passes the current value back into updateEntity.
     */
    private var isAdmin: Boolean = false
    /**
     * Assigned only in updateEntity and applyEntity. The profile clicks, loadContactDetails and
     * both receiver branches read it, so they depend on updateEntity having run first.
     */
    private lateinit var mEntityJDO: EntityJDO
    /**
     * Last known contact list. loadContactDetails falls back to it when a fresh fetch returns
     * null.
     */
    private lateinit var mContactMethods: List<ContactMethod>
    /**
     * Passed when opening the company details screen from the notes row.
     */
    private val companyDetailsRequestCode: Int = 2001
    /**
     * Passed when opening the profile viewer. onActivityResult accepts it alongside 111, the code
     * the edit-profile screen is started with.
     */
    private val viewProfileRequestCode: Int = 2002
    private lateinit var mNotesToReceptionist: LatoTextView
    private lateinit var mBillingDivider: View
    private lateinit var mInvitePeopleView: View
    private lateinit var viewSeparatorView: View
    private lateinit var mBusinessLineLayout: RelativeLayout

    /**
     * Built on first use from the application context taken from mContext, so it needs onAttach to
     * have run already.
     */
    private val viewProfileRepository: ViewProfileRepository by lazy {
        ViewProfileRepository(mContext.applicationContext as Application)
    }

    /**
     * Preferences that supply the access token for contact fetches, also created on first use.
     */
    private val preferencesProvider: SharedPreferences by lazy {
        PreferenceHelper(mContext).getPreferences()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d(TAG, "the oattach is called")
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)
        Log.d(TAG, "the oncreate view is called  ")
        // attachToRoot is false, so the fragment machinery attaches the returned view rather than
        // the inflater.
        mInflateView = inflater.inflate(R.layout.activity_more_fragment_new, container, false)
        val backBtnIV = mInflateView.findViewById<AppCompatImageView>(R.id.back_more_iv)
        mProfileIV = mInflateView.findViewById(R.id.profile_iv_more)!!
        mProfileEditIV = mInflateView.findViewById(R.id.edit_profile_iv_more)!!
        mProfileHeaderView = mInflateView.findViewById(R.id.profile_iv)!!
        mNameTV = mInflateView.findViewById(R.id.profile_name_tv_more)
        mProfileHeaderView = mInflateView.findViewById(R.id.profile_iv)!!
        mLocationTV = mInflateView.findViewById(R.id.location_tv_more)!!
        mRoleTV = mInflateView.findViewById(R.id.role_tv)!!
        mEmailTV = mInflateView.findViewById(R.id.email_tv_more)!!
        val queTV = mInflateView.findViewById<LatoTextView>(R.id.questions_help_tv)
        mMobileNoTV = mInflateView.findViewById(R.id.number_tv_more)!!
        val updateProfileTV = mInflateView.findViewById<LatoTextView>(R.id.update_profile_tv)
        mNotificationTV = mInflateView.findViewById(R.id.notification_more_tv)!!
        mInviteTV = mInflateView.findViewById(R.id.invite_people_tv_more)!!
        val billingLine = mInflateView.findViewById<LatoTextView>(R.id.billing_line_more_tv)
        mCompanyDetailTV = mInflateView.findViewById(R.id.company_details_tv)!!
        mCompanyDetailDivider = mInflateView.findViewById(R.id.view_separator_company_details)!!
        mBillingTV = mInflateView.findViewById(R.id.billing_line_tv_new_more)!!
        mDirectoryTV = mInflateView.findViewById(R.id.directory_tv)!!
        mReferAFriend = mInflateView.findViewById(R.id.refer_a_friend_tv_new_more)!!
        mHelpTV = mInflateView.findViewById(R.id.about_tv)!!
        accountAccess = mInflateView.findViewById(R.id.setting_access_tv_more)!!
        mReferAFriend = mInflateView.findViewById(R.id.refer_a_friend_tv_new_more)!!
        mVersionNoTV = mInflateView.findViewById(R.id.version_no)!!
        mNotesToReceptionist = mInflateView.findViewById(R.id.touch_notes_tv)!!
        mBillingDivider = mInflateView.findViewById(R.id.billing_view_separator)!!
        mInvitePeopleView = mInflateView.findViewById(R.id.view_separator_invite_people)!!
        viewSeparatorView = mInflateView.findViewById(R.id.view_separator)!!
        mBusinessLineLayout = mInflateView.findViewById(R.id.business_line_layout)!!
        val signOutTV = mInflateView.findViewById<LatoTextView>(R.id.sign_out_more_tv)

        // Read once here. The role and feature-flag values below decide row visibility only when
        // the view is created.
        mPreference = PreferenceHelper(mContext).getPreferences()

        // Company details and billing start hidden. Neither branch of the role check below shows
        // them again, so they stay hidden for every role.
        mCompanyDetailTV.visibility = View.GONE
        mCompanyDetailDivider.visibility = View.GONE

        mBillingDivider.visibility = View.GONE
        mBillingTV.visibility = View.GONE

        // Shown only when the flag is stored as true. Otherwise the row keeps whatever visibility
        // the layout gives it.
        if (mPreference.getBoolean("is_refer_a_friend_enabled", false)) {
            mReferAFriend.visibility = View.VISIBLE
        }

        mBusinessLineLayout.apply {
            visibility = View.GONE
        }

        // The edit icon fetches fresh contact methods before opening the editor, not the cached
        // list alone.
        mProfileEditIV.setOnClickListener {
            loadContactDetails()
        }


        // Falls back to "MEMBER" when no role has been stored.
        val role =
            mPreference.getString("user_role", "MEMBER")
        // && binds tighter than ||, so rows are hidden when the role is empty or matches neither
        // ADMIN nor OWNER, ignoring case. For example, "owner" matches OWNER and takes the else
        // branch. A null role makes both equals calls false and is hidden.
        if (role == "" || !role.equals("ADMIN", true)
            && !role.equals("OWNER", true)) {
            // User is not Admin or Owner
            mInviteTV.apply {
                visibility = View.GONE
            }
            mInvitePeopleView.apply {
                visibility = View.GONE
            }
            mBillingTV.visibility = View.GONE
            mBillingDivider.visibility = View.GONE
            mCompanyDetailTV.visibility = View.GONE
            mCompanyDetailDivider.visibility = View.GONE
        } else {
            // User is Admin or Owner
            if (mPreference.getBoolean("is_invite_people_enabled", false)) {
                mInviteTV.visibility = View.VISIBLE
                mInvitePeopleView.visibility = View.VISIBLE
            }
        }

        // The presenter receives this fragment as its EntityView, and the click handlers below
        // delegate several rows to it.
        mPresenterInstance = MoreFragmentPresenter(mContext, this)
        mDirectoryTV.setOnClickListener(this)
        mBillingTV.setOnClickListener(this)
        mHelpTV.setOnClickListener(this)
        mNotificationTV.setOnClickListener(this)
        accountAccess.setOnClickListener(this)
        mReferAFriend.setOnClickListener(this)
        mProfileIV.setOnClickListener(this)
        mNameTV!!.setOnClickListener(this)
        mProfileHeaderView.setOnClickListener(this)
        mInviteTV.setOnClickListener(this)
        signOutTV.setOnClickListener(this)
        mNameTV!!.setOnClickListener(this)
        mProfileIV.setOnClickListener(this)
        mProfileHeaderView.setOnClickListener(this)
        // These two rows use their own lambdas and bypass onClick. The company details row opens
        // the asset account chooser, and the notes row runs the connectivity-checked company
        // details flow.
        mCompanyDetailTV.setOnClickListener { openChooseAssetAccount() }
        mNotesToReceptionist.setOnClickListener { onCompanyDetailsClick() }


        // Listens for profile updates and location data on the local broadcast bus. onDestroy
        // unregisters the same receiver instance.
        val contactProfileUpdatesReceivers = IntentFilter()
        contactProfileUpdatesReceivers.addAction("contact_profile_update")
        contactProfileUpdatesReceivers.addAction("geo_data")
        LocalBroadcastManager.getInstance(mContext)
            .registerReceiver(mProfileUpdateReceiver, contactProfileUpdatesReceivers)

        return mInflateView

    }

    /**
     * Fetches the contact details via the repository and parses them into contact methods.
     */
    private suspend fun fetchContactMethods(entityID: String): List<ContactMethod>? {
        // The token defaults to an empty string when none is stored. The repository result may be
        // null, and that null is passed through so the caller chooses the fallback.
        val raw = viewProfileRepository.fetchContactDetails(
            entityID,
            preferencesProvider.getString("fullAuth_accessToken", "")!!

        )
        // Parses only a non-null response and returns null otherwise.
        return raw?.let { ContactParser.parseContacts(it) }
    }

    private fun loadContactDetails() {
        // The network fetch runs on the IO dispatcher inside lifecycleScope, so the coroutine is
        // cancelled when the fragment's lifecycle is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            // Keeps the previous list when the fetch yields nothing. It is written back to the
            // entity so the parcelled entity and the list extras carry the same contacts.
            mContactMethods = fetchContactMethods(mEntityJDO.id) ?: mContactMethods
            mEntityJDO.contactMethods = mContactMethods

            // Building the intent and starting the activity are done back on the main thread.
            withContext(Dispatchers.Main) {

                val editProfileIntent =
                    Intent(mContext, EditProfileActivity::class.java).apply {
                        putExtras(Bundle().apply {
                            putParcelable("entity_jdo", mEntityJDO)
                        })
                        putExtra("is_admin", isAdmin)
                        putExtra("profile_type", UserRole.STAFF)
                        putExtra("contactId", mEntityJDO.id)
                        putExtra("current_user_designation", mRoleTV.text.toString())

                        //Pass the email ids
                        putStringArrayListExtra(
                            "current_user_email",
                            CommonHelper.getActiveEmails(mContactMethods) as ArrayList<String>
                        )
                        // Pass the mobile/phone numbers
                        putStringArrayListExtra(
                            "current_user_phone_no",
                            ArrayList(CommonHelper.getActivePhones(mContactMethods) as List<String>)
                        )
                        // Pass all contact methods
                        putParcelableArrayListExtra("email_list", ArrayList(mContactMethods))
                    }
                // Started through the host activity with request code 111, the same code
                // onActivityResult below checks for.
                activity?.startActivityForResult(editProfileIntent, 111)
                (mContext as Activity).overridePendingTransition(
                    com.dalsanix.anywhereworks.R.anim.right_in,
                    com.dalsanix.anywhereworks.R.anim.left_out
                )
            }
        }
    }

    /**
     * Reacts only to RESULT_OK with non-null data for codes 111 or viewProfileRequestCode, and
     * only when the result flags a successful profile update. The new entity is read from the
     * "entity" bundle.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "the onActivityResult is called ${data.toString()}")

        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 111 || requestCode == viewProfileRequestCode) {
                if (data.getBooleanExtra("is_profile_updated_successfully", false)) {
                    val extras = data.getBundleExtra("entity")
                    val entityJDO = extras!!.get("entity_jdo") as EntityJDO?
                    if (entityJDO != null) {
                        // Runs in a new IO scope that is not tied to the fragment's lifecycle, so
                        // it is not cancelled with the fragment. It runs concurrently with the
                        // header refresh below.
                        CoroutineScope(Dispatchers.IO).launch {
                            ChatSupportContactUpdate(this@MoreFragment, entityJDO).run()
                        }

                        // Refreshes the header from the returned entity, then shows its primary
                        // phone number. An entity without contact methods passes an empty string,
                        // which hides the phone line.
                        applyEntity(entityJDO)
                        if (entityJDO.contactMethods != null) {
                            val phoneNumber =
                                CommonHelper.getPrimaryPhoneNoFromEntity(mContext, entityJDO.contactMethods)
                            showName(phoneNumber)
                        } else {
                            showName("")
                        }

                    }
                }
            }
        }
    }

    private fun openChooseAssetAccount() {

        startActivity(Intent(mContext, ChooseAssetAccountActivity::class.java))

    }

    /**
     * Dispatches by view id, and the non-null assertion throws if called with a null view. Ids
     * that are not listed fall through to the empty else branch.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            // The avatar, header and name all open the same profile viewer with the current
            // entity.
            R.id.profile_iv_more, R.id.profile_iv, R.id.profile_name_tv_more -> {
                val intent =
                    Intent(mContext, ViewProfileActivity::class.java).apply {
                        val extras = Bundle().apply {
                            putParcelable("entity_jdo", mEntityJDO)
                            putString("source_activity", "ChatActivity")
                        }
                        putExtra("bundle_detail", extras)
                    }
                // Uses the fragment's own startActivityForResult, so the result is matched against
                // viewProfileRequestCode in onActivityResult above.
                startActivityForResult(intent, viewProfileRequestCode)
                (mContext as Activity).overridePendingTransition(
                    com.dalsanix.anywhereworks.R.anim.right_in,
                    com.dalsanix.anywhereworks.R.anim.left_out
                )
            }
            R.id.invite_people_tv_more -> {
                val activity = this.activity
                activity?.startActivity(Intent(mContext, InvitePeopleByEmailActivity::class.java))
                (mContext as Activity).overridePendingTransition(
                    com.dalsanix.anywhereworks.R.anim.right_in,
                    com.dalsanix.anywhereworks.R.anim.left_out
                )
            }
            R.id.billing_line_tv_new_more -> mPresenterInstance.onBillingClick()
            R.id.directory_tv -> {
                startActivity(Intent(mContext, DirectoryActivity::class.java))
                (mContext as Activity).overridePendingTransition(
                    com.dalsanix.anywhereworks.R.anim.right_in,
                    com.dalsanix.anywhereworks.R.anim.left_out
                )
            }
            R.id.about_tv -> mPresenterInstance.onHelpClick()
            R.id.notification_more_tv -> mPresenterInstance.onNotificationClick()
            R.id.setting_access_tv_more -> {
                startActivityForResult(Intent(mContext, AccountAccessMainActivity::class.java), 1001)
            }

            R.id.refer_a_friend_tv_new_more -> mPresenterInstance.onReferClick()
            // A new LogoutPresenter is created on each tap, with this fragment as its view.
            R.id.sign_out_more_tv -> LogoutPresenter(mContext, this).showLogoutDialog()
            else -> {
                //do nothing
            }
        }
    }


    /**
     * Tells the presenter first, then unregisters the receiver registered in onCreateView, before
     * calling the superclass.
     */
    override fun onDestroy() {
        mPresenterInstance.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mProfileUpdateReceiver)
        super.onDestroy()
    }

    /**
     * Puts the given text into the location view. The "geo_data" receiver branch passes the
     * presenter's formatted address here.
     */
    override fun showPhone(pAddress: String) {
        mLocationTV.text = pAddress
    }

    /**
     * Toggles the mobile number row. An empty string hides it and leaves the old text in place,
     * while any other value is shown. For example, "" gives GONE, and "555" gives VISIBLE with the
     * text "555".
     */
    override fun showName(pName: String) {
        if (pName.isNotEmpty()) {
            mMobileNoTV.visibility = View.VISIBLE
            mMobileNoTV.text = pName
        } else {
            mMobileNoTV.visibility = View.GONE
        }
    }

    /**
     * The non-null assertion throws on a null entity. Otherwise this replaces the entity, the
     * contact list and the admin flag that the click handlers and the receiver rely on.
     */
    override fun updateEntity(pEntityJDO: EntityJDO?, pIsAdmin: Boolean) {
        mEntityJDO = pEntityJDO!!
        mNameTV?.text = pEntityJDO.name
        val emailID = pEntityJDO.emailID
        mContactMethods = pEntityJDO.contactMethods
        mEntityJDO = pEntityJDO
        isAdmin = pIsAdmin

        // The email row is shown only for a non-null, non-empty address. The role row below
        // follows the same rule using customerTitle.
        if (emailID != null && emailID.isNotEmpty()) {
            mEmailTV.text = pEntityJDO.emailID
            mEmailTV.visibility = View.VISIBLE
        } else {
            mEmailTV.visibility = View.GONE
        }
        val customerTitle = pEntityJDO.customerTitle
        if (customerTitle != null && customerTitle.isNotEmpty()) {
            mRoleTV.text = pEntityJDO.customerTitle
            mRoleTV.visibility = View.VISIBLE
        } else {
            mRoleTV.visibility = View.GONE
        }



        // Both branches share these options: a circular crop, with the default avatar used as both
        // the placeholder and the error image.
        val requestOptions = RequestOptions()
            .circleCrop()
            .placeholder(R.drawable.ic_default_avatar)
            .error(R.drawable.ic_default_avatar)


        // A missing or empty photoID loads the bundled default avatar. Otherwise the photoID value
        // itself is handed to Glide as the image source.
        if (pEntityJDO.photoID.isNullOrEmpty() || pEntityJDO.photoID == "") {
            Glide.with(mContext)
                .load(R.drawable.ic_default_avatar)
                .apply(requestOptions)
                .into(mProfileIV)
        } else {
            Glide.with(mContext)
                .load(pEntityJDO.photoID)
                .apply(requestOptions)
                .into(mProfileIV)
        }
    }

    /** The sign-out's view: the tab shows nothing that the sign-out dialog changes. */
    override fun refresh() {
    }

    /**
     * Only sets the version label to a fixed string. The entity, contact list and other views keep
     * their current values.
     */
    override fun clearEntity() {
        mVersionNoTV.text = "3.2.2.20241025"
    }


    /**
     * Checks the active network before opening company details. With no network info, or no
     * connection, it shows a toast and opens nothing.
     */
    private fun onCompanyDetailsClick() {
        val connectionManager =
            mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectionManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            startActivityForResult(
                Intent(mContext,CompanyDetailsActivity::class.java),companyDetailsRequestCode
            )
            (mContext as Activity).overridePendingTransition(com.dalsanix.anywhereworks.R.anim.right_in, com.dalsanix.anywhereworks.R.anim.left_out)
        } else {
            DialogHelper.showToast(mContext, "There is no internet connection")
        }
    }


    /**
     * Handles the two actions registered in onCreateView. Intents that are null or carry no action
     * are ignored.
     */
    private val mProfileUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action != null) {
                when (intent.action) {
                    "contact_profile_update" -> {
                        val entityExtra = intent.getBundleExtra("entity")
                        val entityJDO =
                            entityExtra!!.get("entity_jdo") as EntityJDO?
                        if (entityJDO != null) {
                            // Applies updates only for the contact this screen shows, so
                            // broadcasts about other entities are dropped. This needs mEntityJDO
                            // to be set already.
                            if (entityJDO.id == mEntityJDO.id) {
                                applyEntity(entityJDO)
                                if (entityJDO.contactMethods != null) {
                                    val phoneNumber =
                                        CommonHelper.getPrimaryPhoneNoFromEntity(mContext , entityJDO.contactMethods)
                                    showName(phoneNumber)
                                } else {
                                    showName("")
                                }
                            }
                        }
                    }

                    "geo_data" -> {
                        val geoData = intent.getStringExtra("geo_data_location")
                        // Trimming and comparing with "" skips blank values. For example, "  " is
                        // ignored, while "Paris" updates the entity's geoData and the location
                        // line.
                        if (geoData != null && !geoData.trim().equals(
                                "",
                                ignoreCase = true
                            )
                        ) {
                            // Update the Header View and Save the Data
                            mEntityJDO.geoData = geoData
                            showPhone(mPresenterInstance.formatGeoAddress(geoData))
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the isAdmin the presenter gave: a profile update does not change the user's role.
     */
    private fun applyEntity(pEntityJDO: EntityJDO) {
        // Along with the name, this goes through updateEntity, which also replaces mContactMethods
        // with the new entity's list. That changes the fallback loadContactDetails uses.
        Log.d(TAG, "the pEntityJDO contact method is " + pEntityJDO.contactMethods)
        mEntityJDO = pEntityJDO
        mNameTV?.text = mEntityJDO.name
        updateEntity(pEntityJDO, isAdmin)
    }
}
