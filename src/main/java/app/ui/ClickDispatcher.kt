package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

/**
 * index picks which fragment method runs, and fragment must be that type or the cast throws. Any
 * index outside 0..7 goes to UserActivityFragment.
 */
class ClickDispatcher(private val fragment: Fragment, private val index: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (index) {
            0 -> (fragment as ActionHandler).handleAction()
            1 -> (fragment as MessageDetailFragment).dismissCallSheet()
            2 -> (fragment as MessagesFragmentView).onCustomTabClicked()
            3 -> (fragment as MobileNumberFragment).returnToVerification()
            4 -> (fragment as OtpVerificationFragment).goBack()
            5 -> (fragment as ReviewDeleteFragment).submitDeletion()
            6 -> (fragment as SearchFragment).startNewSms()
            7 -> (fragment as StatusOptionFragment).selectFortyFiveMin()
            else -> (fragment as UserActivityFragment).toggleMenu()
        }
    }
}
