/*
 * Defines a Room database of chats and messages at version 2, with a DAO getter for each. The
 * companion creates one shared instance lazily under a lock and returns it on later calls. On a
 * version mismatch with no migration, Room drops and recreates the tables, losing stored chats.
 */
package com.nordevio.chat_support_sdk.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import chatdao.ChatDao
import chatdao.MessageDao
import chatentity.ChatEntity
import chatentity.MessageEntity

@Database(
    entities = [ChatEntity::class, MessageEntity::class],
    version = 2
)
abstract class ChatDatabase : RoomDatabase() {
    abstract fun chatDao(): ChatDao
    abstract fun messageDao(): MessageDao

    // Provides an instance of the database
    companion object ChatDatabaseProvider {
        /**
         * Read and written only inside the synchronized block, so every call takes the lock, even
         * after creation.
         */
        @Volatile
        private var sharedInstance: ChatDatabase? = null

        fun getInstance(context: Context): ChatDatabase {
            synchronized(this) {
                var instance: ChatDatabase? = sharedInstance
                if (instance != null) return instance
                // Builds from the application context so the shared instance keeps no reference to
                // an activity.
                instance = Room.databaseBuilder(
                        context.applicationContext,
                        ChatDatabase::class.java,
                        "chat_data_database"
                    )
                        // Wipes and rebuilds instead of migrating
                        // if no Migration object.
                        .fallbackToDestructiveMigration()
                        .build()
                // Cached before returning, so later calls take the early return above.
                sharedInstance = instance
                return instance
            }
        }

    }

}
