/*
 * Exposes, as LiveData, the account list returned by the repository's
 * getAccountExceptDummyAccount. The list is fetched once when the view model is constructed.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.repository.AssetAccountRepository

class AssetAccountViewModel(context: Application) : AndroidViewModel(context) {
    val accounts: LiveData<List<AssetAccount>>

    init {
        val assertAccountRepository = AssetAccountRepository(context)
        accounts = assertAccountRepository.getAccountExceptDummyAccount()
    }
}
