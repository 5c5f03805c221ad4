/*
 * Exposes the role list LiveData from a RoleRepository created with the application, without
 * transforming it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.`object`.RoleJDONew
import com.dalsanix.anywhereworks.repository.RoleRepository

class RoleListViewModel(application: Application) : AndroidViewModel(application) {

    val roleList: LiveData<List<RoleJDONew?>?> = RoleRepository(application).liveDataRoleJdoList
}
