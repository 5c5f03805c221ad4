/*
 * Creates HelpAccountDeleteViewModel with the stored Application and Dispatchers.Main; any
 * unrelated requested class throws IllegalArgumentException.
 */
package app.accountdeletion.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.HelpAccountDeleteViewModel
import kotlinx.coroutines.Dispatchers

class HelpAccountDeleteViewModelFactory (
    private val application: Application
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This branch is taken for the view model class itself or any supertype of it, such as
        // ViewModel, so the cast to T cannot fail here.
        if (modelClass.isAssignableFrom(HelpAccountDeleteViewModel::class.java)) {
            return HelpAccountDeleteViewModel(
                pContext = application,
                pCoroutineContext = Dispatchers.Main
            ) as T
        }
        throw IllegalArgumentException("HelpAccountDeleteViewModel is not found.")
    }
}
