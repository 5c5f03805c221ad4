package com.dalsanix.anywhereworks.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.PreviewJDO;

import java.util.HashMap;
import java.util.List;

import app.helpers.SentryLogger;

/**
 * Reads the link previews (page image and title) cached in link_preview_table, one row per URL,
 * which the feed screens show under a post's first link.
 */
public final class LinkPreviewDatabase {

    ChatDatabaseHelper dbHelper;

    public LinkPreviewDatabase(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * The cached previews of these URLs, keyed by URL. URLs without a cached preview are absent
     * from the map.
     */
    public HashMap<String, PreviewJDO> getPreviews(List<String> urls) {
        HashMap<String, PreviewJDO> previews = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            for (String url : urls) {
                try (Cursor cursor = db.rawQuery("SELECT image, title FROM link_preview_table WHERE url = ?",
                        new String[]{String.valueOf(url)})) {
                    if (cursor.moveToFirst()) {
                        PreviewJDO preview = new PreviewJDO();
                        preview.setImage(cursor.getString(0));
                        preview.setTitle(cursor.getString(1));
                        previews.put(url, preview);
                    }
                }
            }
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
        return previews;
    }

    /** Keeps the preview of url, replacing one stored before. */
    public void savePreview(String url, PreviewJDO preview) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("url", url);
            values.put("image", preview.getImage());
            values.put("title", preview.getTitle());
            db.insertWithOnConflict("link_preview_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
        } finally {
            db.close();
        }
    }
}
