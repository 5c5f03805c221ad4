/*
 * Runs one activity action per click, where actionId picks both the activity class expected and
 * the step to run. Each branch casts the held activity to that class, so a mismatched id and
 * activity pair throws ClassCastException at click time. Any id not listed, including negative
 * ones, falls through to skipping the tour.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.view.View
import app.helpers.DialogHelper
import app.helpers.NetworkUtil

class ActivityClickHandler(val activity: Activity, val actionId : Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            1 -> (activity as AddNewContactActivity).openDefaultCountryPicker()
            6 -> {
                val inviteActivity = activity as InviteFlowResponseActivity
                inviteActivity.startActivity(Intent(inviteActivity, InvitePeopleByEmailActivity::class.java))
                // Called after startActivity and before finish so this transition replaces the
                // default one for the switch.
                inviteActivity.overridePendingTransition(2130772021, 2130772026)
                inviteActivity.finish()
            }
            9 -> {
                val onBoardingActivity = activity as OnBoardingActivity
                // The re-invite task starts only with a network connection; otherwise a toast is
                // all the user gets.
                if (NetworkUtil.isNetworkAvailable(onBoardingActivity)) {
                    // THREAD_POOL_EXECUTOR runs the task in parallel rather than on AsyncTask's
                    // serial default executor.
                    onBoardingActivity.ReInviteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    DialogHelper.showToast(onBoardingActivity, "There is no internet connection")
                }
            }
            5 -> (activity as DirectoryActivity).onBackPressed()
            3 -> {
                val chooseActivity = activity as ChooseAssetAccountActivity
                chooseActivity.finish()
                // Called right after finish so this transition overrides the default closing
                // animation.
                chooseActivity.overridePendingTransition(2130772019, 2130772025)
            }
            4 -> {
                val contactInfoActivity = activity as ContactInfoActivity
                contactInfoActivity.finish()
                contactInfoActivity.overridePendingTransition(2130772019, 2130772025)
            }
            7 -> with(ManageBusinessAccountActivity) { (activity as ManageBusinessAccountActivity).onBusinessHoursClick() }
            8 -> NoteToReceptionistActivity.addNote(activity as NoteToReceptionistActivity)
            0 -> (activity as AWSignUpActivityNew).onGoogleSignInClick()
            2 -> (activity as BrandingLoginActivity).submitUsername()
            else -> TourActivity.skipTour(activity as TourActivity)
        }
    }
}
