/*
 * Contract for a profile screen that shows entity details, working hours, an editable state and
 * recent images.
 */
package contracts

import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO

import java.util.ArrayList

/**
 * Interface for working hour views
 */
interface WorkingHourView : BaseView {
    fun getSelectedDays(): ArrayList<String?>
    fun showEntityDetail(entity: EntityJDO?, imageUrl: String?)
    fun showWorkingHours(startTime: Boolean, times: ArrayList<WorkingHourJDO?>?, isEdited: Boolean)
    fun setEditable(editable: Boolean)
    /**
     * EditProfileHelper.fetchRecentImages calls this on the main thread, only after an image
     * permission check passes.
     */
    fun showRecentImages(imageList: ArrayList<String>)
    fun updateWorkingHours(allDays: ArrayList<WorkingHourJDO?>?, is24: Boolean)
    fun showImageUrl(imageUrl: String?)
}
