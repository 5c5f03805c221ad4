package contracts

import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionInfo
import com.dalsanix.anywhereworks.`object`.InteractionNote

import java.util.ArrayList

/**
 * Interface for interaction note views
 */
interface InteractionNoteView : BaseView {
    fun showInteractionNotes(interactionNotes: ArrayList<InteractionNote>)
    fun showInteractionInfo(interactionInfo: ArrayList<InteractionInfo>)
    /**
     * isHistoryEndReached is passed along with the two lists.
     */
    fun showInteractionsWithNotes(
        noteList: ArrayList<InteractionNote>,
        interactionJDObs: List<Interaction>,
        isHistoryEndReached: Boolean
    )
}
