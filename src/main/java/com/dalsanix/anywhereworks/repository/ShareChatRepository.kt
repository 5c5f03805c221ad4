package com.dalsanix.anywhereworks.repository

import android.content.Context

import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.database.StreamDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO

/**
 * The people and streams a chat message can be shared with, read from the local tables on the
 * calling thread.
 */
class ShareChatRepository(context: Context) {

    private val mContactTable = ContactTable(context)
    private val mStreamDatabase = StreamDatabase(context)

    /**
     * The active staff contacts, ordered by first name.
     */
    fun fetchContacts(): ArrayList<EntityJDO> {
        return ArrayList(mContactTable.getActiveStaff().filterIsInstance<EntityJDO>())
    }

    /**
     * The stored contact with this id; when none is stored, an entity holding only the id.
     */
    fun getAWUserByID(id: String?): EntityJDO {
        return mContactTable.getContactById(id) ?: EntityJDO().apply { setID(id) }
    }

    /**
     * The streams the user with this id is a member of, guest streams included.
     */
    fun getAllStreams(id: String?): ArrayList<EntityJDO> {
        return mStreamDatabase.loadStreams(id, true)
    }
}
