/*
 * Creates ReviewAccountDeletionViewModel with the stored Application and Dispatchers.Main for
 * ViewModelProvider; asking for any class it cannot satisfy throws IllegalArgumentException.
 */
package app.accountdeletion.factory

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ReviewAccountDeletionViewModel
import kotlinx.coroutines.Dispatchers

/** ReviewAccountDeletionViewModel 생성 팩토리 */
class ReviewAccountDeletionViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A supertype request such as ViewModel also passes, because the class built here is
        // assignable to it; the returned object is therefore a valid T.
        if (modelClass.isAssignableFrom(ReviewAccountDeletionViewModel::class.java)) {
            return ReviewAccountDeletionViewModel(
                pApplication = application,
                pCoroutineContext = Dispatchers.Main
            ) as T
        }
        throw IllegalArgumentException("ReviewAccountDeletionViewModel is not found.")
    }
}
