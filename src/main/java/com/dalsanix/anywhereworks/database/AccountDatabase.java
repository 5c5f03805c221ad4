package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import app.helpers.SentryLogger;

/**
 * Stores the user's AnywhereWorks accounts, as sign-in receives them, in account_table: each
 * account's id plus the whole account as JSON.
 */
public final class AccountDatabase {

    ChatDatabaseHelper dbHelper;
    private final ObjectMapper mapper = new ObjectMapper();

    public AccountDatabase(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * Saves the accounts in one transaction, keyed by their "id" property; an account stored
     * already is replaced. Any Jackson-serializable account bean is accepted. On an exception
     * nothing of the batch is kept; the error is reported, not rethrown.
     */
    public void save(List<?> accounts) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object account : accounts) {
                JsonNode accountJson = mapper.valueToTree(account);
                ContentValues values = new ContentValues();
                values.put("account_id", accountJson.path("id").asText(null));
                values.put("account_json", mapper.writeValueAsString(accountJson));
                db.insertWithOnConflict("account_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
