/*
 * Creates AccountDeletionViewModel for ViewModelProvider, passing the stored Application as
 * pContext and Dispatchers.Main as its coroutine context; a request for any unrelated class throws
 * IllegalArgumentException.
 */
package app.accountdeletion.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AccountDeletionViewModel
import kotlinx.coroutines.Dispatchers

/** AccountDeletionViewModel 생성 팩토리 */
class AccountDeletionViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom passes when modelClass is AccountDeletionViewModel or one of its
        // supertypes, such as ViewModel, so the unchecked cast to T always holds when this branch
        // runs.
        if (modelClass.isAssignableFrom(AccountDeletionViewModel::class.java)) {
            return AccountDeletionViewModel(
                pContext = application,
                pCoroutineContext = Dispatchers.Main
            ) as T
        }
        throw IllegalArgumentException("AccountDeletion Viewmodel is not found")
    }
}
