/*
 * Builds and rebuilds the schema of the shared SQLite cache. onCreate has ChatMessageDao create
 * the message table, then runs each statement of CREATE_TABLE_QUERIES in array order. onUpgrade
 * drops the message table and every name in DROPPED_TABLES, then calls onCreate again. The two
 * arrays must stay in step: a table created but not listed for dropping would keep its old columns
 * through an upgrade, because its CREATE ... IF NOT EXISTS would then do nothing.
 */
package com.dalsanix.anywhereworks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens com.dalsanix.aw.db, the app's own SQLite file, shared by every table class of this
 * package. The column order of each CREATE statement is the order the index-based cursor reads
 * assume, so new columns go at the end. Every table is a cache of server data: an upgrade drops
 * and recreates them all, and logout deletes the whole file (CommonHelper.logoutAndClearData).
 */
final class ChatDatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "com.dalsanix.aw.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
     * which wipes every cached table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The index statement comes after contact_method_table because it refers to that table. SQLite
     * drops an index along with its table, so DROPPED_TABLES needs no entry for it. The composite
     * primary keys of stream_member_table and interaction_info_table make CONFLICT_REPLACE inserts
     * replace by pair.
     */
    private static final String[] CREATE_TABLE_QUERIES = {
            "CREATE TABLE IF NOT EXISTS chat_file_transfer_table (file_id TEXT PRIMARY KEY, file_link TEXT, file_name TEXT, file_content_type TEXT, file_size NUMERIC, chat_message_obj TEXT, download_link TEXT, thumbnail TEXT, file_info TEXT, file_type TEXT, message_id TEXT)",
            "CREATE TABLE IF NOT EXISTS contact_table (contact_id TEXT PRIMARY KEY, first_name TEXT, last_name TEXT, title TEXT, status TEXT, login TEXT, photo_id TEXT, account_id TEXT, user_type TEXT, is_verified BOOLEAN, scope TEXT)",
            "CREATE TABLE IF NOT EXISTS contact_method_table (id TEXT PRIMARY KEY, contact_id TEXT, type TEXT, value TEXT, scope TEXT, status TEXT, sub_type TEXT, sub_type_id TEXT, is_primary TEXT)",
            "CREATE INDEX IF NOT EXISTS contact_method_contact_index ON contact_method_table (contact_id)",
            "CREATE TABLE IF NOT EXISTS stream_table (stream_id TEXT PRIMARY KEY, account_id TEXT, name TEXT, guest_stream INTEGER, stream_json TEXT)",
            "CREATE TABLE IF NOT EXISTS stream_member_table (stream_id TEXT, member_id TEXT, PRIMARY KEY (stream_id, member_id))",
            "CREATE TABLE IF NOT EXISTS interaction_table (interaction_id TEXT PRIMARY KEY, account_number TEXT, label_id TEXT, customer_id TEXT, time INTEGER, is_read INTEGER, interaction_json TEXT)",
            "CREATE TABLE IF NOT EXISTS interaction_info_table (interaction_id TEXT, title TEXT, number TEXT, value TEXT, PRIMARY KEY (interaction_id, title))",
            "CREATE TABLE IF NOT EXISTS interaction_note_table (note_id TEXT PRIMARY KEY, saved_date INTEGER, note_json TEXT)",
            "CREATE TABLE IF NOT EXISTS feed_table (feed_id TEXT PRIMARY KEY, created_at INTEGER, feed_json TEXT)",
            "CREATE TABLE IF NOT EXISTS link_preview_table (url TEXT PRIMARY KEY, image TEXT, title TEXT)",
            "CREATE TABLE IF NOT EXISTS account_table (account_id TEXT PRIMARY KEY, account_json TEXT)"
    };

    private static final String[] DROPPED_TABLES = {
            "chat_file_transfer_table", "contact_table", "contact_method_table", "stream_table",
            "stream_member_table", "interaction_table", "interaction_info_table",
            "interaction_note_table", "feed_table", "link_preview_table", "account_table"
    };

    ChatDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("ChatDatabaseHelper", "Creating " + DATABASE_NAME);
        // The message table is created and dropped through ChatMessageDao, so neither array lists
        // it.
        ChatMessageDao.createTable(db);
        for (String query : CREATE_TABLE_QUERIES) {
            db.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("ChatDatabaseHelper", "Upgrading " + DATABASE_NAME + " from " + oldVersion + " to " + newVersion);
        ChatMessageDao.dropTable(db);
        for (String table : DROPPED_TABLES) {
            // IF EXISTS lets the drop pass for a table that an older file never had.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Recreating here leaves every table present, empty and with the current columns, once the
        // upgrade ends.
        onCreate(db);
    }
}
