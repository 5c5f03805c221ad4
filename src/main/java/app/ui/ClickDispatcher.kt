/*
 * Routes one view click to an action on the given fragment, chosen by the index fixed at
 * construction.
 */
package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

class ClickDispatcher(private val fragment: Fragment, private val index: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Each branch casts the fragment to its own type, so a mismatched index throws
        // ClassCastException; every index outside 0 to 7 toggles the UserActivityFragment menu.
        when (index) {
            0 -> (fragment as ActionHandler).handleAction()
            1 -> MessageDetailFragment.dismissActionSheet(fragment as MessageDetailFragment)
            2 -> (fragment as MessagesFragmentView).showDateFilterOptions()
            3 -> MobileNumberFragment.returnToVerification(fragment as MobileNumberFragment)
            4 -> (fragment as OtpVerificationFragment).goBack()
            5 -> (fragment as ReviewDeleteFragment).submitDeletion()
            6 -> SearchFragment.startNewSms(fragment as SearchFragment)
            7 -> StatusOptionFragment.selectFortyFiveMin(fragment as StatusOptionFragment)
            else -> (fragment as UserActivityFragment).toggleMenu()
        }
    }
}
