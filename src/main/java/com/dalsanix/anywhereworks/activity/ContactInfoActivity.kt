/*
 * Shows one contact's profile from an EntityJDO passed under "entity_jdo" inside the
 * "bundle_detail" extra, filling in the name and, when present, a circle-cropped photo. The
 * companion functions take the activity as a parameter and work on its fields. showCollabDialog
 * builds the bottom sheet once from the pre-inflated collab binding and reuses it afterwards.
 * openCreateCollab and openCommonCollab pass the same entity on in the same bundle shape, and they
 * dismiss the sheet with !!, so showCollabDialog must have run first.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.ui.binding.ActivityCommonCollabBinding
import app.ui.binding.ActivityContactInfoBinding
import app.ui.listeners.MiscClickListener
import app.ui.listeners.NavigationClickDispatcher
import app.ui.listeners.ProfileClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContactInfoActivity : AppCompatActivity()  {

    lateinit var mBinding: ActivityContactInfoBinding
    lateinit var mEntityJDO: EntityJDO
    lateinit var mContext: Context
    /**
     * Null until the first showCollabDialog call; after that the same dialog instance is shown
     * again.
     */
    private var mBottomSheetDialog: BottomSheetDialog? = null
    lateinit var commonCollaBinding: ActivityCommonCollabBinding
    companion object {
        val DEFAULT_VALUE = 0
         /**
          * Setup runs only on the first call. Later calls skip it and just show the existing
          * dialog, so the "Create collab with" label keeps the first name it read at that time.
          */
         fun showCollabDialog(activity: ContactInfoActivity) {
            if (activity.mBottomSheetDialog == null) {
                activity.mBottomSheetDialog = BottomSheetDialog(activity.mContext, R.style.BottomSheetDialog)

                activity.mBottomSheetDialog!!.setContentView(activity.commonCollaBinding.root)
                activity.commonCollaBinding.createCollab.setText("Create collab with ${activity.mEntityJDO
                    .firstName}")


                activity.commonCollaBinding.createCollab.setOnClickListener(NavigationClickDispatcher(activity, 7))
                activity.commonCollaBinding.commonCollab.setOnClickListener(ViewClickDispatcher(activity, 6))
            }


            activity.mBottomSheetDialog!!.show()
        }

        fun openCreateCollab(activity: ContactInfoActivity) {
            val intent = Intent(activity, CreateCollabActivity::class.java)
            val bundle = Bundle()
            // The key and the outer extra name match what onCreate reads here, so the next screen
            // can unpack the entity the same way.
            bundle.putParcelable("entity_jdo",activity.mEntityJDO )
            intent.putExtra("bundle_detail", bundle)

            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.from_right, R.anim.close_to_left)
            // Dismissed after the next activity is started; this throws if the dialog was never
            // created.
            activity.mBottomSheetDialog!!.dismiss()
        }
        fun openCommonCollab(activity: ContactInfoActivity) {
            val intent = Intent(activity, CommonCollabActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("entity_jdo",activity.mEntityJDO )
            intent.putExtra("bundle_detail", bundle)

            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.from_right, R.anim.close_to_left)
            activity.mBottomSheetDialog!!.dismiss()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = (DataBindingUtil.setContentView(this, R.layout.activity_contact_info) as ActivityContactInfoBinding)
        // Inflated without a parent so it can later become the bottom sheet's content view.
        commonCollaBinding = ActivityCommonCollabBinding.inflate(layoutInflater)
        mContext = this@ContactInfoActivity

        mBinding.backArrow.setOnClickListener(ActivityClickHandler(this, 4))
        // mEntityJDO is lateinit. If either check fails it stays unassigned, and the userType read
        // below throws.
        if (intent.extras != null) {
            if (intent.hasExtra("bundle_detail")) {
                val bundleDetail = intent.getBundleExtra("bundle_detail")!!
                mEntityJDO = bundleDetail.getParcelable<Parcelable>("entity_jdo")!! as EntityJDO
            }
        }
        // Customers get no collab entry: the button and its divider are set to GONE, although the
        // click listener below is still attached.
        if(mEntityJDO.userType == EntityJDO.ContactType.CUSTOMER){
            mBinding.collabButton.setVisibility(View.GONE)
            mBinding.collabDivider.setVisibility(View.GONE)

        }
        mBinding.collabButton.setOnClickListener(MiscClickListener(this, 3))
        mBinding.profileButton.setOnClickListener(ProfileClickListener(this, 5))
        var imageUrl = mEntityJDO.photoID
        // Skips loading when photoID is null or is the literal text "null", so a missing photo
        // stored as a string never reaches Glide.
        if (imageUrl != null && imageUrl.compareTo("null") != 0) {
            Glide.with(this).load(imageUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(mBinding.profileImage)
        }
        var userNameString = mEntityJDO.name
        mBinding.userName.text = userNameString

    }
}
