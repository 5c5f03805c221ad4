package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.helpers.SentryLogger;

/**
 * Stores the streams (teams, group conversations) the user can see. stream_table keeps each
 * stream's id, account, name and guest flag for the queries plus the whole StreamJDO as JSON;
 * stream_member_table holds one row per stream and member id, so streams can be found by member.
 * Streams come back as COLLAB EntityJDOs. Every method opens its own handle and closes it.
 */
public final class StreamDatabase {

    private static final String STREAM_COLUMNS = "s.stream_json";

    ChatDatabaseHelper dbHelper;
    private final ObjectMapper mapper = new ObjectMapper();

    public StreamDatabase(Context context) {
        dbHelper = new ChatDatabaseHelper(context);
    }

    /**
     * Inserts the streams in one transaction. A stream stored already is replaced, and its member
     * rows are rewritten from the new member list. On an exception nothing of the batch is kept;
     * the error is reported, not rethrown.
     */
    public void insertStreams(List<StreamJDO> streams) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (StreamJDO stream : streams) {
                ContentValues values = new ContentValues();
                values.put("stream_id", stream.getId());
                values.put("account_id", stream.getAcctId());
                values.put("name", stream.getName());
                values.put("guest_stream", stream.isGuestStream() ? 1 : 0);
                values.put("stream_json", mapper.writeValueAsString(stream));
                db.insertWithOnConflict("stream_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                db.delete("stream_member_table", "stream_id = ?", new String[]{String.valueOf(stream.getId())});
                if (stream.getMembers() != null) {
                    for (String memberId : stream.getMembers()) {
                        ContentValues member = new ContentValues();
                        member.put("stream_id", stream.getId());
                        member.put("member_id", memberId);
                        db.insertWithOnConflict("stream_member_table", null, member, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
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
     * The stream with this id, or null when it is not stored.
     */
    public EntityJDO getStreamById(String streamId) {
        ArrayList<EntityJDO> streams = queryStreams(
                "SELECT " + STREAM_COLUMNS + " FROM stream_table s WHERE s.stream_id = ?",
                new String[]{String.valueOf(streamId)});
        return streams.isEmpty() ? null : streams.get(0);
    }

    /**
     * Every stored stream, keyed by stream id.
     */
    public HashMap<String, EntityJDO> getAllStreams() {
        HashMap<String, EntityJDO> streamMap = new HashMap<>();
        for (EntityJDO stream : getEntities()) {
            streamMap.put(stream.getID(), stream);
        }
        return streamMap;
    }

    /**
     * Every stored stream, ordered by name ignoring case.
     */
    public ArrayList<EntityJDO> getEntities() {
        return queryStreams("SELECT " + STREAM_COLUMNS + " FROM stream_table s ORDER BY s.name COLLATE NOCASE ASC", null);
    }

    /**
     * The streams userId is a member of, ordered by name ignoring case. Guest streams (members
     * from more than one account) are left out unless includeGuestStreams is true.
     */
    public ArrayList<EntityJDO> loadStreams(String userId, boolean includeGuestStreams) {
        return queryStreams("SELECT " + STREAM_COLUMNS + " FROM stream_table s"
                        + " INNER JOIN stream_member_table m ON m.stream_id = s.stream_id"
                        + " WHERE m.member_id = ?" + (includeGuestStreams ? "" : " AND s.guest_stream = 0")
                        + " ORDER BY s.name COLLATE NOCASE ASC",
                new String[]{String.valueOf(userId)});
    }

    /**
     * The streams that key stands for, ordered by name ignoring case. type names what key is, as
     * an EntityType value or name: for a stream ("stream", "COLLAB") key is a stream id and the
     * result is that stream; for anything else, a contact, key is a user id and the result is
     * every stream that user is a member of, guest streams included.
     */
    public ArrayList<EntityJDO> queryEntities(String type, String key) {
        if (EntityJDO.EntityType.fromValue(type) == EntityJDO.EntityType.COLLAB) {
            return queryStreams("SELECT " + STREAM_COLUMNS + " FROM stream_table s WHERE s.stream_id = ?",
                    new String[]{String.valueOf(key)});
        }
        return loadStreams(key, true);
    }

    /**
     * Runs a query whose first column is stream_json and rebuilds each row's entity. A row whose
     * JSON cannot be read is reported and skipped.
     */
    private ArrayList<EntityJDO> queryStreams(String query, String[] selectionArgs) {
        ArrayList<EntityJDO> streams = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery(query, selectionArgs)) {
            while (cursor.moveToNext()) {
                try {
                    streams.add(toEntity(mapper.readValue(cursor.getString(0), StreamJDO.class)));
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
        return streams;
    }

    /**
     * The conversion of CommonHelper.streamToEntity (a COLLAB entity without presence whose linked
     * contacts are the members and whose count is their number), with the stream's colour and a
     * user type.
     */
    private static EntityJDO toEntity(StreamJDO stream) {
        List<String> members = stream.getMembers() != null ? stream.getMembers() : new ArrayList<String>();
        EntityJDO entity = new EntityJDO();
        entity.setID(stream.getId());
        entity.setAccountID(stream.getAcctId());
        entity.setName(stream.getName());
        entity.setPhotoID(stream.getImageUrl());
        entity.setColorCode(stream.getColorCode());
        entity.setLinkedContacts(members);
        entity.setGuestStream(stream.isGuestStream());
        entity.setCount(members.size());
        entity.setType(EntityJDO.EntityType.COLLAB);
        // Lists that open a chat (SearchFragment) need a user type on every entity.
        entity.setUserType(EntityJDO.ContactType.STAFF);
        entity.setPresenceJDO(null);
        return entity;
    }
}
