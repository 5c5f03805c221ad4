/*
 * Contract for screens that receive asset accounts, either as raw strings or as observable
 * LiveData.
 */
package contracts

import androidx.lifecycle.LiveData

import com.dalsanix.anywhereworks.`object`.AssetAccount

import org.json.JSONException

/**
 * Interface for asset account views
 */
interface AssetAccountView : BaseView {
    /**
     * Implementations may throw JSONException while parsing the strings.
     */
    @Throws(JSONException::class)
    fun parseAssetAccounts(assetAccounts: ArrayList<String>)
    fun observeAssetAccounts(assetAccountLiveData: LiveData<List<AssetAccount>>)
    fun hideLoadingView()
}
