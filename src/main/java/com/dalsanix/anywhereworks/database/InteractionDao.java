package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.Interaction;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import app.helpers.SentryLogger;
import util.ResultUnwrapper;

/**
 * Stores the inbox interactions (calls, voicemails, messages) in interaction_table: the columns
 * the queries filter on (account number, label, customer, time, read flag) plus the whole
 * Interaction as JSON, which is what every read returns. Every method opens its own handle and
 * closes it.
 */
public final class InteractionDao {

    /**
     * The account "number" that stands for every asset account.
     */
    private static final String ALL_ACCOUNTS = "All Accounts";

    ChatDatabaseHelper dbHelper;
    private final ObjectMapper mapper = new ObjectMapper();

    public InteractionDao(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * Inserts the interactions in one transaction; one stored already is replaced. On an exception
     * nothing of the batch is kept; the error is reported, not rethrown.
     */
    public void insertInteractions(List<Interaction> interactions) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Interaction interaction : interactions) {
                db.insertWithOnConflict("interaction_table", null,
                        toValues(interaction, interaction.getInteractionId()), SQLiteDatabase.CONFLICT_REPLACE);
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
     * The stored interaction with this id, or null.
     */
    public Interaction getInteraction(String interactionId) {
        ArrayList<Interaction> interactions = queryInteractions(
                "SELECT interaction_json FROM interaction_table WHERE interaction_id = ?",
                new String[]{String.valueOf(interactionId)});
        return interactions.isEmpty() ? null : interactions.get(0);
    }

    /**
     * The newest interaction (largest time) of an account in a label (folder, "Inbox", "Archive" or
     * "Trash"), or null when there is none. Rows hold the folder's label id. "All Accounts" matches
     * every account. A non-null customerId narrows the search to that customer's interactions.
     */
    public Interaction getInteraction(String accountNumber, String label, String customerId) {
        StringBuilder query = new StringBuilder("SELECT interaction_json FROM interaction_table WHERE label_id = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(ResultUnwrapper.toLabelId(label));
        if (!ALL_ACCOUNTS.equalsIgnoreCase(accountNumber)) {
            query.append(" AND account_number = ?");
            args.add(String.valueOf(accountNumber));
        }
        if (customerId != null) {
            query.append(" AND customer_id = ?");
            args.add(customerId);
        }
        query.append(" ORDER BY time DESC LIMIT 1");
        ArrayList<Interaction> interactions = queryInteractions(query.toString(), args.toArray(new String[0]));
        return interactions.isEmpty() ? null : interactions.get(0);
    }

    /**
     * The stored interactions among these ids, newest first; ids not stored are skipped.
     */
    public ArrayList<Interaction> getInteractions(List<String> interactionIds) {
        ArrayList<Interaction> interactions = new ArrayList<>();
        if (interactionIds.isEmpty()) return interactions;
        StringBuilder placeholders = new StringBuilder();
        String[] args = new String[interactionIds.size()];
        for (int i = 0; i < args.length; i++) {
            placeholders.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(interactionIds.get(i));
        }
        return queryInteractions("SELECT interaction_json FROM interaction_table WHERE interaction_id IN ("
                + placeholders + ") ORDER BY time DESC", args);
    }

    /**
     * Every stored interaction not read yet, newest first.
     */
    public ArrayList<Interaction> getUnreadInteractions() {
        return queryInteractions("SELECT interaction_json FROM interaction_table WHERE is_read = 0 ORDER BY time DESC", null);
    }

    /**
     * Rewrites the row of interactionId with the given interaction, which then takes that id.
     * Nothing is written when no such row is stored.
     */
    public void updateInteraction(Interaction interaction, String interactionId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.update("interaction_table", toValues(interaction, interactionId), "interaction_id = ?",
                    new String[]{String.valueOf(interactionId)});
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Sets the reminder info (a JSON array string, or "" for none) of a stored interaction. Nothing
     * is written when the interaction is not stored.
     */
    public void updateReminderInfo(String interactionId, String reminderInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try (Cursor cursor = db.rawQuery("SELECT interaction_json FROM interaction_table WHERE interaction_id = ?",
                new String[]{String.valueOf(interactionId)})) {
            if (cursor.moveToFirst()) {
                Interaction interaction = mapper.readValue(cursor.getString(0), Interaction.class);
                interaction.setReminderInfo(reminderInfo);
                db.update("interaction_table", toValues(interaction, interactionId), "interaction_id = ?",
                        new String[]{String.valueOf(interactionId)});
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

    private ContentValues toValues(Interaction interaction, String interactionId) throws Exception {
        ContentValues values = new ContentValues();
        values.put("interaction_id", interactionId);
        values.put("account_number", interaction.getAccountNumber());
        values.put("label_id", interaction.getLabelId());
        values.put("customer_id", interaction.getCustomerId());
        values.put("time", interaction.getTime());
        values.put("is_read", interaction.isRead() ? 1 : 0);
        values.put("interaction_json", mapper.writeValueAsString(interaction));
        return values;
    }

    /**
     * Runs a query whose first column is interaction_json. A row that cannot be read is reported
     * and skipped.
     */
    private ArrayList<Interaction> queryInteractions(String query, String[] selectionArgs) {
        ArrayList<Interaction> interactions = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery(query, selectionArgs)) {
            while (cursor.moveToNext()) {
                try {
                    interactions.add(mapper.readValue(cursor.getString(0), Interaction.class));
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
        return interactions;
    }
}
