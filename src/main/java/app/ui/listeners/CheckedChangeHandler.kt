/*
 * Passes the new checked state to the company-details round-the-clock handler when mode is 0 and
 * ignores it for any other mode. For mode 0 the activity must be an EditCompanyDetailsActivity, or
 * the cast throws on the first toggle.
 */
package app.ui.listeners

import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity

class CheckedChangeHandler(
    val activity: AppCompatActivity,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> EditCompanyDetailsActivity.onRoundTheClockChanged(activity as EditCompanyDetailsActivity, isChecked)
            else -> {
                // The invite screen does not react to this change
            }
        }
    }
}
