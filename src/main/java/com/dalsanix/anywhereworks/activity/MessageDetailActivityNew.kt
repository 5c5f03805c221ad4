package com.dalsanix.anywhereworks.activity

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.Observer
import app.helpers.DialogHelper

class MessageDetailActivityNew {

    class NoOpClickListener internal constructor() : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }


    class ReminderClickListener internal constructor(
        private val activity: MessageDetailActivityNew
    ) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Checked first, so no delete request is sent and no progress indicator appears while
            // offline.
            if (activity.mMobileHelper.isNetworkAvailable(activity)) {
                activity.mReminderProgress.visibility = View.VISIBLE
                // The !! on mReminder and mInteraction throws if either is null when the button is
                // pressed.
                activity.mReminderHelper.deleteReminder(
                    activity.mReminder!!.id,
                    activity.mInteraction!!.interactionId
                )
            } else DialogHelper.showMessage(activity, "There is no internet connection")
        }
    }

    class BooleanObserver internal constructor() : Observer<Boolean> {
        /**
         * Every emitted value, including null, is ignored.
         */
        override fun onChanged(t: Boolean?) {}
    }

}
