package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.InteractionInfo;

import java.util.List;

import app.helpers.SentryLogger;

/**
 * Stores the titled detail fields of the inbox interactions (for example "Phone Number" with its
 * number) in interaction_info_table, one row per interaction and title.
 */
public final class InteractionInfoDao {

    ChatDatabaseHelper dbHelper;

    public InteractionInfoDao(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * Inserts the fields in one transaction; a field stored already for the same interaction and
     * title is replaced. On an exception nothing of the batch is kept; the error is reported, not
     * rethrown.
     */
    public void insertInteractionInfos(List<InteractionInfo> interactionInfos) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (InteractionInfo interactionInfo : interactionInfos) {
                ContentValues values = new ContentValues();
                values.put("interaction_id", interactionInfo.getInteractionId());
                values.put("title", interactionInfo.getTitle());
                values.put("number", interactionInfo.getNumber());
                values.put("value", interactionInfo.getValue());
                db.insertWithOnConflict("interaction_info_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
