package adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.adapter.InteractionInfoAdapter
import app.listeners.InteractionListener
import app.presenter.MessageDetailPresenter
import app.ui.MessageDetailFragment
import chat.sorting.InboxManager
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction

/**
 * The pages of the message detail screen: one MessageDetailFragment per interaction, with the
 * business line the interaction came in on. The screen's player, note, verification and menu
 * events are handed to the page of the interaction they are about. pageListener, when it is an
 * InteractionListener, hears the pages' state changes. Call recordings are offered for the days
 * in pref call_recorder_expiry_days (0: no player).
 */
class MessageDetailAdapter(
    private val activity: FragmentActivity,
    private val interactions: List<Interaction>,
    private val folderType: InboxManager.FolderType?,
    private val accounts: List<AssetAccount>?,
    private val infoListener: InteractionInfoAdapter.InteractionInfoListener,
    private val pageListener: Any?
) : FragmentStateAdapter(activity) {

    private val pages = HashMap<String, MessageDetailFragment>()

    override fun getItemCount(): Int = interactions.size

    override fun getItemId(position: Int): Long = interactions[position].interactionId.hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean =
        interactions.any { it.interactionId.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment {
        val interaction = interactions[position]
        val account = accounts?.firstOrNull { it.accountNo == interaction.accountNumber }
        val validity = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
            .getInt("call_recorder_expiry_days", 0)
        val page = MessageDetailFragment(interaction, folderType, account, infoListener,
            pageListener as? InteractionListener, validity)
        pages[interaction.interactionId] = page
        return page
    }

    private fun page(interactionId: String): MessageDetailFragment? = pages[interactionId]?.takeIf { it.isAdded }

    fun onAudioPrepared(interactionId: String) = page(interactionId)?.playbackCallBack("prepared")

    fun onAudioPlay(interactionId: String) = page(interactionId)?.playbackCallBack("play")

    fun onAudioPlaying(interactionId: String) = page(interactionId)?.playbackCallBack("playing")

    fun onAudioPause(interactionId: String) = page(interactionId)?.playbackCallBack("pause")

    fun onAudioPaused(interactionId: String) = page(interactionId)?.playbackCallBack("paused")

    fun onAudioStop(interactionId: String) = page(interactionId)?.playbackCallBack("stop")

    fun onAudioForward(interactionId: String) = page(interactionId)?.playbackCallBack("forward")

    fun onAudioBackward(interactionId: String) = page(interactionId)?.playbackCallBack("backward")

    /** Notes were added to the interaction: its page fetches its notes and shows the new ones. */
    fun onNotesAdded(interactionId: String) = page(interactionId)?.let { page ->
        interactions.firstOrNull { it.interactionId == interactionId }?.let { MessageDetailPresenter(activity, page).fetchNotes(it) }
    }

    fun onContactVerified(interactionId: String, isVerified: Boolean) =
        page(interactionId)?.setContactVerified(isVerified)

    /** The activity button: the page scrolls to the notes (all activity) or to the messages. */
    fun onActivityClick(interactionId: String, isAllActivity: Boolean) =
        page(interactionId)?.scrollToNotes(isAllActivity)

    /** The page came into view: it tells its state again. */
    fun onInteractionChanged(interactionId: String) = page(interactionId)?.updateEnableStateOfInteraction()

    fun onShareClicked(interactionId: String) = page(interactionId)?.showActionDialog()
}
