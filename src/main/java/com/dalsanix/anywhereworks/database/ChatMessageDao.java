/*
 * Persists chat messages in chat_message_table and reads them back as ChatMessageJDO objects,
 * joining each message to its row in chat_file_transfer_table when it has a file_id. The static
 * createTable and dropTable methods work on a database the caller passes in. The instance methods
 * each open a database from dbHelper and close it before returning. Rows are mapped by
 * fromCursorWithFile for the join queries and by fromCursor for the plain table, and both rely on
 * the column positions set by CREATE_CHAT_MESSAGE_TABLE_QUERY. updateDeliveryStatus only moves a
 * message forward in statusToRank's ranking, and failures are reported to SentryLogger instead of
 * being thrown.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import java.util.ArrayList;
import java.util.List;

import app.helpers.ChatTypingHelper;
import app.helpers.SentryLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageDao {

    /**
     * This column order defines the indexes 0 to 20 that fromCursor and fromCursorWithFile read,
     * so adding or reordering a column means updating both. message_id is the primary key that
     * insertAll's replace-on-conflict keys on. The edited, pinned and reminder flags are stored as
     * the text "true" or "false".
     */
    private static final String CREATE_CHAT_MESSAGE_TABLE_QUERY = "CREATE TABLE chat_message_table (message_id TEXT PRIMARY KEY, sender_id TEXT, receiver_id TEXT, message TEXT, dateadded NUMERIC, type TEXT, delivery_status TEXT, conversation_id TEXT, user_stream TEXT, edited TEXT, message_meta TEXT, message_meta_type TEXT, status TEXT, file_id TEXT, reply_source TEXT, message_inbound_id TEXT, to_contact_method TEXT, from_contact_method TEXT, is_message_pinned BOOLEAN, has_reminder BOOLEAN, marked TEXT) ";
    private static final String DROP_CHAT_MESSAGE_TABLE_QUERY = "DROP TABLE IF EXISTS chat_message_table";

    /**
     * Helper that every instance method opens a fresh database from; createTable and dropTable
     * don't use it.
     */
    ChatDatabaseHelper dbHelper;

    public ChatMessageDao(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
        // Touches the singleton so that it is loaded.
        Object typingHelper = ChatTypingHelper.INSTANCE;
    }

    /**
     * Creates the table on the given database and leaves that database open. If the statement
     * fails, for example because the table already exists, the error is reported and swallowed, so
     * the caller isn't told.
     */
    public static void createTable(SQLiteDatabase db) {
        Log.i("ChatMessageTable", "Inside onCreate");
        try {

            db.execSQL(CREATE_CHAT_MESSAGE_TABLE_QUERY);

            Log.i("ChatMessageTable", "CREATE_INTERACTION_TABLE_QUERY - " + CREATE_CHAT_MESSAGE_TABLE_QUERY);
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the conversation's messages older than messageDate, in ascending dateadded order,
     * skipping any whose text is exactly "{}". The raw list holds ChatMessageJDO objects. If
     * mapping a row throws, the loop stops and the rows read so far are returned.
     */
    public ArrayList findPageByConversation(String conversationId, Long messageDate) {
        ArrayList lChatMessages = new ArrayList();

        // The INNER JOIN branch yields messages that have a matching file row. The LEFT JOIN
        // branch keeps only rows where t1.file_id is NULL, which are messages with no file and
        // whose t2 columns are all NULL. A message whose file_id has no row in the file table
        // appears in neither branch. messageDate is written into the SQL text, so a null value
        // becomes the literal null, and dateadded < null matches no row.
        String query = "Select * from " +
                "(Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where (conversation_id=?) AND dateadded < " + messageDate +
                " UNION ALL " +
                "Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where (conversation_id=?) AND dateadded < " + messageDate + " AND t1.file_id is NULL " +
                ") ORDER BY dateadded ASC";
        Log.i("ChatMessageTable", "The In select query is : " + query);
        SQLiteDatabase lSqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The conversation id is bound twice, once for the ? in each branch.
            cursor = lSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(conversationId), String.valueOf(conversationId)});
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageJDO chatMessage = fromCursorWithFile(cursor);
                    if (!"{}".equalsIgnoreCase(chatMessage.getMessage())) {
                        lChatMessages.add(chatMessage);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            lSqLiteDatabase.close();
        }
        return lChatMessages;
    }

    /**
     * Looks up one message, with its file, through the same two-branch join as
     * findPageByConversation. The loop keeps the last row read, and the result is null when
     * nothing matches. Unlike findMessageById, a message whose text is "{}" is returned as it is.
     */
    public ChatMessageJDO findById(String iActivityId) {
        ChatMessageJDO lChatMessage = null;
        String query = "Select * from " +
                "(Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where t1.message_id=?" +
                " UNION ALL " +
                "Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where t1.message_id=?" + " AND t1.file_id is NULL " +
                ") ORDER BY dateadded ASC";
        Log.i("ChatMessageTable", "The In select query is : " + query);
        try (SQLiteDatabase lSqLiteDatabase = dbHelper.getReadableDatabase();
             Cursor cursor = lSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(iActivityId), String.valueOf(iActivityId)})) {
            if (cursor.moveToFirst()) {
                do {
                    lChatMessage = fromCursorWithFile(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return lChatMessage;
    }

    /**
     * Writes the list in one transaction. Any existing row with the same message_id is replaced,
     * so re-inserting a message overwrites it. An exception anywhere in the batch rolls back every
     * row, because setTransactionSuccessful is never reached. File rows are not written here;
     * file_id only links to rows in chat_file_transfer_table.
     */
    public void insertAll(List<ChatMessageJDO> iChatMessageList) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getWritableDatabase();
        lSqLiteDatabase.beginTransaction();
        try {
            for (ChatMessageJDO alChatMessage : iChatMessageList) {
                ContentValues values = new ContentValues();
                values.put("message_id", alChatMessage.getMessageID());
                values.put("sender_id", alChatMessage.getSenderId());
                values.put("receiver_id", alChatMessage.getReceiverID());
                values.put("message", alChatMessage.getMessage());
                values.put("dateadded", alChatMessage.getDateAdded());
                values.put("type", alChatMessage.getType());
                values.put("delivery_status", alChatMessage.getDeliveryStatus());
                values.put("conversation_id", alChatMessage.getConversationId());
                // A null entity type throws here, which rolls back the whole batch.
                values.put("user_stream", alChatMessage.getUserOrStream().getValue());
                // Stored as the text "true" or "false", which the readers turn back into a boolean
                // with a case-insensitive match.
                values.put("edited", String.valueOf(alChatMessage.isEdited()));
                values.put("message_meta", alChatMessage.getMessageMeta());
                values.put("message_meta_type", alChatMessage.getMessageMetaType());
                values.put("status", alChatMessage.getStatus());
                values.put("file_id", alChatMessage.getFileId());
                values.put("reply_source", alChatMessage.getReplySource());
                values.put("message_inbound_id", alChatMessage.getInboundMessageID());
                values.put("to_contact_method", alChatMessage.getToContactMethod());
                values.put("from_contact_method", alChatMessage.getFromContactMethod());
                // Pinned and reminder flags are stored as lowercase "true" or "false", which
                // matches the exact equals("true") check on reading.
                values.put("is_message_pinned", alChatMessage.isPinnedMessage() ? "true" : "false");
                values.put("has_reminder", alChatMessage.isReminderMessage() ? "true" : "false");
                values.put("marked", alChatMessage.getMarked());
                long lResult = lSqLiteDatabase.insertWithOnConflict("chat_message_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                Log.i("ChatMessageTable", "Chat Message Inserted - " + lResult);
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
     * Maps a plain chat_message_table row (columns 0 to 20 in CREATE order) with no file data. For
     * aw_link messages, message_meta must hold a "meta" object with an attended_participants array
     * whose entries each have first_name. If any of these is missing, a JSONException is thrown to
     * the caller.
     */
    static ChatMessageJDO fromCursor(Cursor cursor) throws JSONException {
        ChatMessageJDO chatMessage = new ChatMessageJDO();
        chatMessage.setMessageID(cursor.getString(0));
        chatMessage.setSenderId(cursor.getString(1));
        chatMessage.setReceiverID(cursor.getString(2));
        chatMessage.setMessage(cursor.getString(3));
        chatMessage.setDateAdded(cursor.getLong(4));
        chatMessage.setType(cursor.getString(5));
        chatMessage.setDeliveryStatus(cursor.getString(6));
        chatMessage.setConversationId(cursor.getString(7));
        chatMessage.setEdited(cursor.getString(9).equalsIgnoreCase("true"));
        // The user_stream value "user" maps to CONTACT, and any other value maps to COLLAB.
        chatMessage.setUserOrStream((cursor.getString(8)).equals("user") ? EntityJDO.EntityType.CONTACT : EntityJDO.EntityType.COLLAB);
        chatMessage.setMessageMeta(cursor.getString(10));
        chatMessage.setMessageMetaType(cursor.getString(11));
        chatMessage.setStatus(cursor.getString(12));
        chatMessage.setFileId(cursor.getString(13));
        chatMessage.setReplySource(cursor.getString(14));
        chatMessage.setInboundMessageID(cursor.getString(15));
        chatMessage.setToContactMethod(cursor.getString(16));
        chatMessage.setFromContactMethod(cursor.getString(17));
        chatMessage.setPinnedMessage(cursor.getString(18).equals("true"));
        chatMessage.setReminderMessage(cursor.getString(19).equals("true"));
        chatMessage.setMarked(cursor.getString(20));
        if (chatMessage.getType().equals("aw_link")) {
            JSONObject meta = new JSONObject(chatMessage.getMessageMeta());
            JSONArray attendedParticipants = meta.getJSONObject("meta").getJSONArray("attended_participants");
            // Builds "You" followed by each first name. For example, participants Ana and Ben give
            // "You, Ana, Ben", and an empty array gives just "You".
            StringBuilder builder = new StringBuilder("You");
            for (int i = 0; i < attendedParticipants.length(); i++) {
                JSONObject participant = attendedParticipants.getJSONObject(i);
                builder.append(", ").append(participant.getString("first_name"));
            }
            chatMessage.setAwLinkAttendedParticipants(builder.toString());
        }
        return chatMessage;
    }

    /**
     * Maps a row of the message and file join. Columns 0 to 20 are the message in CREATE order.
     * From column 21 the file row follows in the order file_id, file_link, file_name,
     * file_content_type, file_size, chat_message_obj, download_link, thumbnail, file_info,
     * file_type.
     */
    static ChatMessageJDO fromCursorWithFile(Cursor cursor) throws JSONException {
        ChatMessageJDO chatMessage = new ChatMessageJDO();
        chatMessage.setMessageID(cursor.getString(0));
        chatMessage.setSenderId(cursor.getString(1));
        chatMessage.setReceiverID(cursor.getString(2));
        chatMessage.setMessage(cursor.getString(3));
        chatMessage.setDateAdded(cursor.getLong(4));
        chatMessage.setType(cursor.getString(5));
        chatMessage.setDeliveryStatus(cursor.getString(6));
        chatMessage.setConversationId(cursor.getString(7));
        chatMessage.setEdited(cursor.getString(9).equalsIgnoreCase("true"));
        chatMessage.setUserOrStream((cursor.getString(8)).equals("user") ? EntityJDO.EntityType.CONTACT : EntityJDO.EntityType.COLLAB);
        chatMessage.setMessageMeta(cursor.getString(10));
        chatMessage.setMessageMetaType(cursor.getString(11));
        chatMessage.setStatus(cursor.getString(12));
        chatMessage.setFileId(cursor.getString(13));
        chatMessage.setReplySource(cursor.getString(14));
        chatMessage.setInboundMessageID(cursor.getString(15));
        chatMessage.setToContactMethod(cursor.getString(16));
        chatMessage.setFromContactMethod(cursor.getString(17));
        chatMessage.setPinnedMessage(cursor.getString(18).equals("true"));
        chatMessage.setReminderMessage(cursor.getString(19).equals("true"));
        chatMessage.setMarked(cursor.getString(20));
        // Rows from the LEFT JOIN branch have a NULL file_id, so only messages that matched a file
        // row get a FileTransferMessageJDO.
        if (chatMessage.getFileId() != null) {
            FileTransferMessageJDO lFile = new FileTransferMessageJDO();
            lFile.setFileId(cursor.getString(21));
            lFile.setFileLink(cursor.getString(22));
            lFile.setFileName(cursor.getString(23));
            lFile.setFileContentType(cursor.getString(24));
            lFile.setFileSize(cursor.getLong(25));
            lFile.setChatMessageObj(cursor.getString(26));
            lFile.setDownloadLink(cursor.getString(27));
            lFile.setThumbnail(cursor.getString(28));
            lFile.setFileInfo(cursor.getString(29));
            lFile.setFileType(cursor.getString(30));
            chatMessage.setFileJDO(lFile);
        }
        // Parses more leniently than fromCursor. A missing "meta" key leaves the participants text
        // unset. A participant without first_name adds an empty name, so [{"first_name":"Ana"},{}]
        // gives "You, Ana, ". A "meta" object without attended_participants still throws
        // JSONException.
        if (chatMessage.getType().equals("aw_link")) {
            JSONObject meta = new JSONObject(chatMessage.getMessageMeta());
            if (meta.has("meta")) {
                JSONArray attendedParticipants = meta.getJSONObject("meta").getJSONArray("attended_participants");
                StringBuilder builder = new StringBuilder("You");
                for (int i = 0; i < attendedParticipants.length(); i++) {
                    JSONObject participant = attendedParticipants.getJSONObject(i);
                    String firstName = participant.has("first_name") ? participant.getString("first_name") : "";
                    builder.append(", ").append(firstName);
                }
                chatMessage.setAwLinkAttendedParticipants(builder.toString());
            }
        }
        return chatMessage;
    }

    /**
     * Drops the table on the caller's database if it exists and leaves that database open; errors
     * are reported and swallowed.
     */
    public static void dropTable(SQLiteDatabase lSqLiteDatabase) {
        Log.i("ChatMessageTable", "Inside dropTable");
        try {
            lSqLiteDatabase.execSQL(DROP_CHAT_MESSAGE_TABLE_QUERY);
            Log.i("ChatMessageTable", "DROP Table query - " + DROP_CHAT_MESSAGE_TABLE_QUERY);
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads chat_message_table alone, so the result never has a file object attached, even when
     * file_id is set. Because message_id is the primary key, at most one row matches. The result
     * is null when there is no match, when the text is "{}", or when fromCursor throws.
     */
    public ChatMessageJDO findMessageById(String iMessageId) {
        ChatMessageJDO lChatMessage = null;
        SQLiteDatabase lSqLiteDatabase = dbHelper.getReadableDatabase();

        String query = "Select * from chat_message_table where message_id = ?";
        Log.i("ChatMessageTable", "The In select query is : " + query);
        Cursor cursor = lSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(iMessageId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    lChatMessage = fromCursor(cursor);
                    if ("{}".equalsIgnoreCase(lChatMessage.getMessage())) {
                        lChatMessage = null;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            cursor.close();
            lSqLiteDatabase.close();
        }
        return lChatMessage;
    }

    /**
     * Sets the status column, which is separate from delivery_status, without any rank check.
     * Returns true whenever the update doesn't throw, including when no row has this id.
     */
    public boolean updateStatus(String iMessageId, String iMessageStatus) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getWritableDatabase();
        try {
            Log.i("ChatMessageTable", "DeliveryStatus Written - " + iMessageStatus);
            ContentValues values = new ContentValues();
            values.put("status", iMessageStatus);
            lSqLiteDatabase.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(iMessageId)});
            return true;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return false;
        } finally {
            lSqLiteDatabase.close();
            Log.i("ChatMessageTable", "Finally is called in chatmessage table");
        }
    }

    /**
     * Reads the stored delivery_status and writes the new one only if it ranks strictly higher by
     * statusToRank, then returns the status that won. For example, stored "read" (3) with incoming
     * "delivered" (2) keeps and returns "read", while stored "sent" (1) with incoming "delivered"
     * (2) writes and returns "delivered". With no row, nothing is changed but the incoming status
     * is returned. If the check throws, for example on a null incoming status, the stored status
     * is returned.
     */
    public String updateDeliveryStatus(String iMessageId, String iDeliveryStatus) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getWritableDatabase();
        String query = "Select delivery_status from chat_message_table where message_id = ?";
        Cursor cursor = lSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(iMessageId)});
        String lCurrentStatus = null;
        try {
            if (cursor.moveToFirst()) {
                lCurrentStatus = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        Log.i("ChatMessageTable", "lCurrentStatus - " + lCurrentStatus);
        try {
            //If Current Status is latest, then don't override with Previous Status.
            if (lCurrentStatus != null && statusToRank(lCurrentStatus) >= statusToRank(iDeliveryStatus)) {
                return lCurrentStatus;
            }
            Log.i("ChatMessageTable", "DeliveryStatus Written - ".concat(iDeliveryStatus));
            ContentValues values = new ContentValues();
            values.put("delivery_status", iDeliveryStatus);
            lSqLiteDatabase.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(iMessageId)});
            return iDeliveryStatus;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return lCurrentStatus;
        } finally {
            lSqLiteDatabase.close();
            Log.i("ChatMessageTable", "Finally is called in chatmessage table");
        }
    }

    /**
     * Stores the flag as the text "true" or "false" in marked. An unknown id updates nothing, and
     * no result is reported.
     */
    public void updateMarked(String iMessageId, boolean iMarked) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getWritableDatabase();
        try {
            Log.i("ChatMessageTable", "DeliveryStatus Written - " + iMarked);
            ContentValues values = new ContentValues();
            String lMarked = "true";
            if (!iMarked) lMarked = "false";
            values.put("marked", lMarked);
            lSqLiteDatabase.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(iMessageId)});
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            lSqLiteDatabase.close();
            Log.i("ChatMessageTable", "Finally is called in chatmessage table");
        }
    }

    /**
     * Orders statuses by progress, matched case-insensitively: pending 0, sent 1, delivered 2,
     * read 3, deleted 4, failed 5. Any other string gets -1, so in updateDeliveryStatus it never
     * replaces a known status and is itself replaced by any known one. A null argument throws
     * NullPointerException.
     */
    public static int statusToRank(String iMessageStatus) {
        int result;
        switch (iMessageStatus.toLowerCase()) {
            case "sent":
                result = 1;
                break;
            case "read":
                result = 3;
                break;
            case "delivered":
                result = 2;
                break;
            case "pending":
                result = 0;
                break;
            case "failed":
                result = 5;
                break;
            case "deleted":
                result = 4;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Returns true whenever the delete statement runs, whether or not a row with this id existed.
     * A null id is bound as the text "null".
     */
    public boolean deleteById(String iActivityId) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE from chat_message_table where message_id = ?";
        try {
            lSqLiteDatabase.execSQL(deleteQuery, new Object[]{String.valueOf(iActivityId)});
            return true;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return false;
        } finally {
            lSqLiteDatabase.close();
        }
    }

    /**
     * Deletes the conversation's messages dated before iDate but keeps pending ones. The date is
     * quoted in the SQL text, but the column's NUMERIC affinity makes SQLite compare it as a
     * number. delivery_status != 'pending' evaluates to NULL when the status is NULL, so rows with
     * no delivery_status are kept as well. File rows these messages point to stay in the file
     * table.
     */
    public void deleteOlderThan(long iDate, String iConversationId) {
        SQLiteDatabase lSqLiteDatabase = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE from chat_message_table"
                + " where dateadded < '" + iDate + "' "
                + "AND (conversation_id = ?) "
                + "AND (delivery_status!= 'pending')";
        try {
            lSqLiteDatabase.execSQL(deleteQuery, new Object[]{String.valueOf(iConversationId)});
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            lSqLiteDatabase.close();
        }
    }

    /**
     * Returns every message of the conversation, with files attached where they exist, in
     * ascending dateadded order. It uses the same two-branch join as findPageByConversation, but
     * with no date bound and no "{}" filter. On a mapping error, the rows read so far are
     * returned.
     */
    public ArrayList findAllByConversation(String conversationId) {
        ArrayList lChatMessages = new ArrayList();
        String query = "Select * from " +
                "(Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where conversation_id=?" +
                " UNION ALL " +
                "Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where conversation_id=? AND t1.file_id is NULL " +
                ") ORDER BY dateadded ASC";
        Log.i("ChatMessageTable", "The In select query is : " + query);
        try (SQLiteDatabase lSqLiteDatabase = dbHelper.getReadableDatabase();
             Cursor cursor = lSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(conversationId), String.valueOf(conversationId)})) {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageJDO chatMessage = fromCursorWithFile(cursor);
                    lChatMessages.add(chatMessage);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return lChatMessages;
    }
}
