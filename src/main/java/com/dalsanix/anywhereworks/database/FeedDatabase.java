package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.FeedJDO;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import app.helpers.SentryLogger;

/**
 * Caches the last loaded pages of the activity feed in feed_table: each feed's id and creation
 * time plus the whole FeedJDO as JSON, so the status page can show them before the server
 * answers. Every method opens its own handle and closes it.
 */
public final class FeedDatabase {

    ChatDatabaseHelper dbHelper;
    private final ObjectMapper mapper = new ObjectMapper();

    public FeedDatabase(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * The cached feeds, newest first. A row that cannot be read is reported and skipped.
     */
    public ArrayList<FeedJDO> getFeeds() {
        ArrayList<FeedJDO> feeds = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT feed_json FROM feed_table ORDER BY created_at DESC", null)) {
            while (cursor.moveToNext()) {
                try {
                    feeds.add(mapper.readValue(cursor.getString(0), FeedJDO.class));
                } catch (Exception e) {
                    SentryLogger.SentryReporter.reportException(e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
        return feeds;
    }

    /**
     * Adds the feeds in one transaction; a feed cached already (same id) is replaced. On an
     * exception nothing of the batch is kept; the error is reported, not rethrown.
     */
    public void saveFeeds(List<FeedJDO> feeds) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (FeedJDO feed : feeds) {
                ContentValues values = new ContentValues();
                values.put("feed_id", feed.getID());
                values.put("created_at", feed.getCreatedAt());
                values.put("feed_json", mapper.writeValueAsString(feed));
                db.insertWithOnConflict("feed_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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

    /**
     * Empties the feed cache.
     */
    public void clearFeeds() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.delete("feed_table", null, null);
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
