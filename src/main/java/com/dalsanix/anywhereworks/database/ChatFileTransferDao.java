/*
 * Stores and looks up rows of chat_file_transfer_table, which holds the file attachments that chat
 * messages point to by file_id. Each method opens a database from this DAO's own
 * ChatDatabaseHelper, runs one batch insert, delete or lookup, and closes the database before
 * returning, so no connection stays open between calls. Errors are reported through SentryLogger
 * and printed, not thrown, so a failure shows up to callers only as a no-op or a null result.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import java.util.List;

import app.helpers.SentryLogger;

public final class ChatFileTransferDao {

    /**
     * Package-visible helper that each method opens a fresh database from; only the constructor
     * sets it.
     */
    ChatDatabaseHelper dbHelper;

    public ChatFileTransferDao(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * Writes the whole list in one transaction. A row that conflicts on a unique or primary key is
     * replaced rather than rejected. If an exception is thrown part-way, setTransactionSuccessful
     * is never reached, so endTransaction rolls back every row of the batch. An empty list commits
     * an empty transaction.
     */
    public void insertAll(List<FileTransferMessageJDO> iFileTransferMessageList) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getWritableDatabase();
        lSqLiteDatabase.beginTransaction();
        try {
            for (FileTransferMessageJDO alFileTransferMessage : iFileTransferMessageList) {
                ContentValues values = new ContentValues();
                values.put("file_id", alFileTransferMessage.getFileId());
                values.put("file_link", alFileTransferMessage.getFileLink());
                values.put("file_name", alFileTransferMessage.getFileName());
                values.put("file_content_type", alFileTransferMessage.getFileContentType());
                values.put("file_size", alFileTransferMessage.getFileSize());
                values.put("chat_message_obj", alFileTransferMessage.getChatMessageObj());
                values.put("download_link", alFileTransferMessage.getDownloadLink());
                values.put("thumbnail", alFileTransferMessage.getThumbnail());
                values.put("file_info", alFileTransferMessage.getFileInfo());
                values.put("file_type", alFileTransferMessage.getFileType());
                values.put("message_id", alFileTransferMessage.getMessageId());
                // Returns the new row ID, or -1 if the insert failed without throwing; the value
                // is only logged.
                long lResult = lSqLiteDatabase.insertWithOnConflict("chat_file_transfer_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                Log.i("ChatFileTransferTable", "Chat Message Inserted - " + lResult);
            }
            lSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            lSqLiteDatabase.endTransaction();
            lSqLiteDatabase.close();
        }
    }

    /**
     * Deletes every row with this file_id. A null id is bound as the text "null", so it never
     * matches a row whose file_id is SQL NULL.
     */
    public void deleteByFileId(String iFileId) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE from chat_file_transfer_table where file_id = ?";
        try {
            lSqLiteDatabase.execSQL(deleteQuery, new Object[]{String.valueOf(iFileId)});
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            lSqLiteDatabase.close();
        }
    }

    /**
     * Reads columns by position, so it relies on the table's column order being file_id,
     * file_link, file_name, file_content_type, file_size, chat_message_obj, download_link,
     * thumbnail, file_info, file_type, message_id. If several rows match, each one overwrites the
     * previous and the last is returned. With no match the result is null.
     */
    public FileTransferMessageJDO findByFileId(String iFileId) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getReadableDatabase();
        String selection = "file_id = ?";
        String[] selectionArgs = {iFileId};
        FileTransferMessageJDO alFileTransferMessage = null;
        Cursor cursor = lSqLiteDatabase.query("chat_file_transfer_table", null, selection, selectionArgs, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    alFileTransferMessage = new FileTransferMessageJDO();
                    alFileTransferMessage.setFileId(cursor.getString(0));
                    alFileTransferMessage.setFileLink(cursor.getString(1));
                    alFileTransferMessage.setFileName(cursor.getString(2));
                    alFileTransferMessage.setFileContentType(cursor.getString(3));
                    alFileTransferMessage.setFileSize(cursor.getLong(4));
                    alFileTransferMessage.setChatMessageObj(cursor.getString(5));
                    alFileTransferMessage.setDownloadLink(cursor.getString(6));
                    alFileTransferMessage.setThumbnail(cursor.getString(7));
                    alFileTransferMessage.setFileInfo(cursor.getString(8));
                    alFileTransferMessage.setFileType(cursor.getString(9));
                    alFileTransferMessage.setMessageId(cursor.getString(10));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            lSqLiteDatabase.close();
        }
        return alFileTransferMessage;
    }
}
