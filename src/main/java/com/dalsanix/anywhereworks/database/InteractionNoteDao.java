package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.InteractionNote;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import app.helpers.SentryLogger;

/**
 * Stores the notes of the inbox interactions (client notes, forward notes, ...) in
 * interaction_note_table: the note id and saved date plus the whole InteractionNote as JSON.
 */
public final class InteractionNoteDao {

    ChatDatabaseHelper dbHelper;
    private final ObjectMapper mapper = new ObjectMapper();

    public InteractionNoteDao(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * Inserts the notes in one transaction; a note stored already (same id) is replaced. On an
     * exception nothing of the batch is kept; the error is reported, not rethrown.
     */
    public void insertInteractionNotes(List<InteractionNote> interactionNotes) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (InteractionNote interactionNote : interactionNotes) {
                ContentValues values = new ContentValues();
                values.put("note_id", interactionNote.getId());
                values.put("saved_date", interactionNote.getSavedDate());
                values.put("note_json", mapper.writeValueAsString(interactionNote));
                db.insertWithOnConflict("interaction_note_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
