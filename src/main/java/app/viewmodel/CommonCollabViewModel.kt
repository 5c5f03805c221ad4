/*
 * Loads a list of entities from StreamDatabase for a given type and key, and publishes the result
 * through collabList LiveData.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dalsanix.anywhereworks.database.StreamDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommonCollabViewModel(val pApplication: Application) : AndroidViewModel(pApplication) {
    private val collabList = MutableLiveData<ArrayList<EntityJDO>>()
    val collabListLiveData = collabList


    fun loadCollabList(type: String?, key: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            // The query runs on the IO dispatcher. The local collabList here shadows the field,
            // which is why the assignment below qualifies it with this@CommonCollabViewModel.
            val collabList = StreamDatabase(pApplication).queryEntities(type, key)
            // Switches to Main because setting LiveData.value requires the main thread. Each call
            // replaces the previous list.
            withContext(Dispatchers.Main) {
                this@CommonCollabViewModel.collabList.value = collabList
            }
        }

    }
}
