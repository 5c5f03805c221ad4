/*
 * Holds one process-wide MutableLiveData loading flag; its value is null until something sets it.
 */
package app.state

import androidx.lifecycle.MutableLiveData

object LoadingState {
    @JvmStatic
    val isLoading = MutableLiveData<Boolean>()
}
