/*
 * Creates PasswordDeleteViewModel with the Application as pApplication and Dispatchers.Main as its
 * coroutine context; any unrelated class throws IllegalArgumentException.
 */
package app.accountdeletion.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.PasswordDeleteViewModel
import kotlinx.coroutines.Dispatchers

/** PasswordDeleteViewModel 생성 팩토리 */
class PasswordDeleteViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // ViewModelProvider calls create only when its store has no cached instance for the key,
        // so this check and the construction run once per store and key.
        if (modelClass.isAssignableFrom(PasswordDeleteViewModel::class.java)) {
            return PasswordDeleteViewModel(
                pApplication = application,
                pCoroutineContext = Dispatchers.Main
            ) as T
        }
        throw IllegalArgumentException("PasswordDeleteViewModel class is not found.")
    }
}
