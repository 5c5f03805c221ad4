package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.ContactMethod;

import java.util.ArrayList;
import java.util.List;

import app.helpers.SentryLogger;

/**
 * Reads and writes rows of contact_method_table: the phone numbers, e-mails and other methods of
 * the contacts in contact_table, one row per method id. Columns in order: id, contact_id, type,
 * value, scope, status, sub_type, sub_type_id, is_primary ("true" or "false"); ContactTable's
 * customer join reads them by position. Every method opens its own handle and closes it.
 */
public final class ContactMethodDatabase {

    ChatDatabaseHelper dbHelper;

    public ContactMethodDatabase(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * Inserts the methods in one transaction. A method whose id is stored already replaces that
     * row. On an exception nothing of the batch is kept; the error is reported, not rethrown.
     */
    public void insertContactMethods(List<ContactMethod> contactMethods) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContactMethod contactMethod : contactMethods) {
                ContentValues values = new ContentValues();
                values.put("id", contactMethod.getId());
                values.put("contact_id", contactMethod.getContactId());
                values.put("type", contactMethod.getType());
                values.put("value", contactMethod.getValue());
                values.put("scope", contactMethod.getScope());
                values.put("status", contactMethod.getStatus());
                values.put("sub_type", contactMethod.getSubType());
                values.put("sub_type_id", contactMethod.getSubTypeId());
                values.put("is_primary", String.valueOf(contactMethod.isPrimary()));
                db.insertWithOnConflict("contact_method_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
     * The stored methods of one contact, in insertion order; an empty list when it has none.
     */
    public ArrayList<ContactMethod> getContactMethods(String contactId) {
        ArrayList<ContactMethod> contactMethods = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query("contact_method_table", null, "contact_id = ?",
                new String[]{String.valueOf(contactId)}, null, null, "rowid ASC")) {
            while (cursor.moveToNext()) {
                ContactMethod contactMethod = new ContactMethod();
                contactMethod.setId(cursor.getString(0));
                contactMethod.setContactId(cursor.getString(1));
                contactMethod.setType(cursor.getString(2));
                contactMethod.setValue(cursor.getString(3));
                contactMethod.setScope(cursor.getString(4));
                contactMethod.setStatus(cursor.getString(5));
                contactMethod.setSubType(cursor.getString(6));
                contactMethod.setSubTypeId(cursor.getString(7));
                contactMethod.setIsPrimary(Boolean.valueOf(cursor.getString(8)));
                contactMethods.add(contactMethod);
            }
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
        return contactMethods;
    }

    /**
     * Deletes the methods with these ids, in one transaction. Ids not stored are skipped.
     */
    public void deleteByIds(List<String> methodIds) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String methodId : methodIds) {
                db.delete("contact_method_table", "id = ?", new String[]{String.valueOf(methodId)});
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
