package com.dalsanix.anywhereworks.database;

import android.content.Context;
import android.database.Cursor;

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;

import app.helpers.SentryLogger;

/**
 * Answers whether a user may manage the company's branding, from the roles RoleTable stores in
 * role_table of the Room database.
 */
public final class BrandingDatabase {

    private final AWRoomDatabase roomDatabase;

    public BrandingDatabase(Context context) {
        roomDatabase = AWRoomDatabase.AWRoomDatabaseProvider.getInstance(context);
    }

    /**
     * True when the user holds an OWNER or ADMIN role (in any case) on the company's account.
     * False when no such role is stored or the query fails. Runs on the calling thread, which must
     * not be the main thread.
     */
    public boolean isBrandingAdmin(String userId, String companyId) {
        try (Cursor cursor = roomDatabase.query(
                "SELECT COUNT(*) FROM role_table WHERE userId = ? AND typeId = ? AND UPPER(role) IN (?, ?)",
                new Object[]{String.valueOf(userId), String.valueOf(companyId), "OWNER", "ADMIN"})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return false;
        }
    }
}
