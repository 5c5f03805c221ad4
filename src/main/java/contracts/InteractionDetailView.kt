/*
 * Callbacks that report an interaction's loaded data, contact verification results and screen
 * closing to the view.
 */
package contracts

import androidx.lifecycle.LiveData

import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction

import java.util.ArrayList

interface InteractionDetailView : BaseView {
    fun onContactVerification(pStatus: String)

    fun closeScreen()

    /**
     * Delivers asset accounts as LiveData to observe, while onInteractionLoaded passes a ready
     * list.
     */
    fun onAssetAccountsLoaded(pAssetAccountLiveData: LiveData<List<AssetAccount>>)

    fun onInteractionLoaded(pInteraction: Interaction, pAccountList: ArrayList<AssetAccount>)

    fun onContactVerified(pInteraction: Interaction, isVerified: Boolean)

    fun hideActionLayouts()
}
