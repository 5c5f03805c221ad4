package com.dalsanix.anywhereworks.database;

import android.content.Context;

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;
import com.dalsanix.anywhereworks.object.RoleJDONew;

import java.util.List;

import app.db.dao.RoleDao;
import app.helpers.SentryLogger;

/**
 * Writes the user's roles on accounts and streams into role_table of the Room database
 * (AWRoomDatabase), where RoleRepository and BrandingDatabase read them. Room runs the query on
 * the calling thread, so callers must be off the main thread.
 */
public final class RoleTable {

    private final RoleDao roleDao;

    public RoleTable(Context context) {
        roleDao = AWRoomDatabase.AWRoomDatabaseProvider.getInstance(context).getRoleDao();
    }

    /**
     * Inserts the roles; a role stored already for the same user, type and type id is replaced.
     * The error of a failed insert is reported, not rethrown.
     */
    public void insertRoles(List<RoleJDONew> roles) {
        try {
            roleDao.insertRoles(roles);
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
