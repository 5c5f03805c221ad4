/*
 * Defines a Room database over asset accounts and roles at schema version 2, with a DAO getter for
 * each. The companion builds the database once per process with double-checked locking and hands
 * the same instance to every caller. Opening a version 1 file runs the 1→2 migration, which adds a
 * time zone column to the asset accounts table.
 */
package com.dalsanix.anywhereworks.RoomDatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.RoleJDONew
import app.db.dao.AssetAccountDao
import app.db.dao.RoleDao

@Database(entities = arrayOf(AssetAccount::class,RoleJDONew::class), version = 2)
 abstract class AWRoomDatabase  : RoomDatabase(){
 abstract  fun getAssetAccountDao(): AssetAccountDao
 abstract  fun getRoleDao(): RoleDao

companion object   AWRoomDatabaseProvider {
    /**
     * Marked volatile so a write made inside the lock is seen by threads doing the unlocked first
     * null check.
     */
    @Volatile private var instance: AWRoomDatabase? = null
    const val DEFAULT_FLAG =  0
    fun getInstance(pContext: Context): AWRoomDatabase {
        if (instance == null) {
            // The lock object is the AssetAccount class, so any other code that locks on that
            // class also blocks here.
            synchronized(AssetAccount::class.java) {
                if (instance == null) {
                        // The second null check stops a thread that waited on the lock from
                        // building a second instance.
                        instance = Room.databaseBuilder(pContext, AWRoomDatabase::class.java, "com.dalsanix.awRoom.db")
                            .addMigrations(MIGRATION_1_2)
                            .build();}
                    }



            }

        // Past the checks the field is set, so the non-null assertion below holds.
        var copyInstance = instance
        return copyInstance!!
        }

        private val MIGRATION_1_2: Migration1To2 = Migration1To2()
    }
        class Migration1To2 : Migration(1,2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Adds a nullable TEXT column, so existing rows read null for time_zone.
            database.execSQL("ALTER TABLE asset_accounts_table ADD COLUMN time_zone TEXT")
        }
    }
}
