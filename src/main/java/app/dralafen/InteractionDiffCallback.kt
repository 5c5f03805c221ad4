package app.dralafen

import androidx.recyclerview.widget.DiffUtil
import com.dalsanix.anywhereworks.`object`.Interaction

/**
 * Diffs two interaction lists: rows match by interaction id, and their contents match when what
 * a row shows is unchanged (read and selected state, folder, title, customer, reminder,
 * conclusion, feedback and time).
 */
class InteractionDiffCallback(pOldList: List<Interaction>, pNewList: List<Interaction>) : DiffUtil.Callback() {
    private val oldList: List<Interaction> = ArrayList(pOldList)
    private val newList: List<Interaction> = ArrayList(pNewList)

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].interactionId == newList[newItemPosition].interactionId

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.isRead == new.isRead &&
            old.isSelected == new.isSelected &&
            old.labelId == new.labelId &&
            old.title == new.title &&
            old.customerName == new.customerName &&
            old.reminderInfo == new.reminderInfo &&
            old.callConclusionStatus == new.callConclusionStatus &&
            old.isCallConcluded == new.isCallConcluded &&
            old.isHasAgentFeedback == new.isHasAgentFeedback &&
            old.time == new.time
    }
}
