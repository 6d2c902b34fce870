/*
 * Keeps sessions and their events in the SQLite database "stats", showing only the sessions of the
 * table name given at construction. Methods that take a position re-run the newest-first query and
 * turn the position into an _id before they read, update or delete. ClockService records a run
 * with the id-based startSession, addEvent and endSession. The caller closes the cursor from
 * getSessionTimeLine, and onDestroy closes the helper.
 */
package com.dorravio.unaerobic.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The recorded sessions of one table, newest first, and their timelines: each event with its type
 * (0 breathe, 1 hold, 2 contraction, 3 pulse), param1 (seconds, or the pulse) and event_time (ms).
 * The timer writes through it too.
 */
public class StatsDAO {

    /**
     * The values stored in events.event_type; code that reads a timeline must use the same codes.
     */
    public static final int BREATHE = 0, HOLD = 1, CONTRACTION = 2, PULSE = 3;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1 with an empty onUpgrade, so raising this number would leave the existing
            // tables unchanged.
            super(context, "stats", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT, start INTEGER, end_time INTEGER, comment TEXT)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER, event_type INTEGER, param1 INTEGER, event_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper helper;
    private final String tableName;

    public StatsDAO(Context context, String tableName) {
        // The application context keeps the helper from holding on to the caller, which may be an
        // activity or a service.
        helper = new Helper(context.getApplicationContext());
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    private Cursor sessions() {
        // Sorting on _id after start keeps the order fixed for sessions that share a start
        // millisecond, which position-based lookups rely on.
        return helper.getReadableDatabase().query("sessions", new String[] {"_id", "start", "end_time", "comment"},
                "table_name = ?", new String[] {tableName}, null, null, "start DESC, _id DESC");
    }

    public int getCount() {
        try (Cursor cursor = sessions()) {
            return cursor.getCount();
        }
    }

    public long getItemId(int pos) {
        return getItem(pos).id;
    }

    public Session getItem(int pos) {
        try (Cursor cursor = sessions()) {
            // pos must lie between 0 and getCount() minus 1.
            cursor.moveToPosition(pos);
            // Column indexes follow the projection in sessions(): 0 _id, 1 start, 2 end_time, 3
            // comment.
            Session session = new Session(cursor.getLong(0));
            session.start = cursor.getLong(1);
            session.end = cursor.getLong(2);
            session.comment = cursor.getString(3);
            return session;
        }
    }

    /**
     * The cursor is left open for the caller. Events that share a millisecond stay in insertion
     * order through the _id tie-break.
     */
    public Cursor getSessionTimeLine(long id) {
        return helper.getReadableDatabase().query("events", new String[] {"event_type", "param1", "event_time"},
                "session_id = ?", new String[] {String.valueOf(id)}, null, null, "event_time, _id");
    }

    public void deleteSession(int pos) {
        // The id is found once, before either delete, so both deletes remove the same session.
        String[] id = {String.valueOf(getItemId(pos))};
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("events", "session_id = ?", id);
        db.delete("sessions", "_id = ?", id);
    }

    public void updateComment(int pos, String comment) {
        ContentValues values = new ContentValues();
        values.put("comment", comment);
        // The position is resolved by a separate query, so it must match the ordering the caller
        // showed.
        helper.getWritableDatabase().update("sessions", values, "_id = ?", new String[] {String.valueOf(getItemId(pos))});
    }

    /** A new session of this table, started at the time given; its id. */
    public long startSession(long start) {
        ContentValues values = new ContentValues();
        values.put("table_name", tableName);
        values.put("start", start);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; that value
        // becomes the session id passed to addEvent.
        return helper.getWritableDatabase().insert("sessions", null, values);
    }

    public void addEvent(long sessionId, int eventType, int param1, long time) {
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("event_type", eventType);
        values.put("param1", param1);
        values.put("event_time", time);
        helper.getWritableDatabase().insert("events", null, values);
    }

    public void endSession(long sessionId, long end) {
        ContentValues values = new ContentValues();
        values.put("end_time", end);
        helper.getWritableDatabase().update("sessions", values, "_id = ?", new String[] {String.valueOf(sessionId)});
    }

    public void onDestroy() {
        // ClockService calls this when its run stops.
        helper.close();
    }
}
