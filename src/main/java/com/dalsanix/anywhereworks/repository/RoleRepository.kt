package com.dalsanix.anywhereworks.repository

import android.content.Context

import androidx.lifecycle.LiveData

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.`object`.RoleJDONew

import app.db.dao.RoleDao

/**
 * The user's roles from role_table of the Room database, as LiveData for the screens, and the
 * table's clearing on logout.
 */
class RoleRepository(context: Context) {

    var mRoleRoomDatabase: AWRoomDatabase = AWRoomDatabase.AWRoomDatabaseProvider.getInstance(context)
    var mRoleDao: RoleDao = mRoleRoomDatabase.getRoleDao()

    /**
     * Every stored role; Room refreshes it whenever role_table changes while it is observed.
     */
    @Suppress("UNCHECKED_CAST")
    val liveDataRoleJdoList: LiveData<List<RoleJDONew?>?> =
        mRoleDao.getAllRoles() as LiveData<List<RoleJDONew?>?>

    /**
     * Empties role_table on the calling thread, which must not be the main thread.
     */
    fun deleteTable() {
        mRoleDao.deleteAll()
    }
}
