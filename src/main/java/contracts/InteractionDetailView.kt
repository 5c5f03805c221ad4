package contracts

import androidx.lifecycle.LiveData

import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction

import java.util.ArrayList

interface InteractionDetailView : BaseView {
    fun showTitle(title: String?)

    fun showEmptyState()

    fun observeAssetList(assetAccountLiveData: LiveData<List<AssetAccount?>?>?)

    /**
     * list is star-projected, so implementations can only read its elements as Any?.
     */
    fun updateInteraction(interaction: Interaction?, list: ArrayList<*>?)

    fun showInteraction(interaction: Interaction?, isSharable: Boolean)

    fun hideInteractionDetails()
}
