package com.ut.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ut.mini.log.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LogStore in a SQLite database of the app. The content column holds the record's content as it is
 * stored (encrypted and Base64-encoded); the stream ids are kept joined by commas.
 */
public class LogStoreImpl implements LogStore {
    private static final String TAG = LogStoreImpl.class.getSimpleName();
    private static final String DB_NAME = "ut_log.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "log";

    private final SQLiteOpenHelper helper;

    public LogStoreImpl(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, priority TEXT,"
                        + " streamId TEXT, eventId TEXT, content TEXT, time TEXT, extra TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Oldest records first.
     */
    @Override
    public synchronized List<LogRecord> get(int maxCount) {
        List<LogRecord> logs = new ArrayList<LogRecord>();
        if (maxCount <= 0) {
            return logs;
        }
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id ASC",
                    String.valueOf(maxCount));
            while (cursor.moveToNext()) {
                LogRecord record = new LogRecord();
                record.id = cursor.getInt(cursor.getColumnIndex("id"));
                record.priority = cursor.getString(cursor.getColumnIndex("priority"));
                String streamId = cursor.getString(cursor.getColumnIndex("streamId"));
                record.streamId = TextUtils.isEmpty(streamId) ? null
                        : new ArrayList<String>(Arrays.asList(streamId.split(",")));
                record.eventId = cursor.getString(cursor.getColumnIndex("eventId"));
                record.setStoredContent(cursor.getString(cursor.getColumnIndex("content")));
                record.time = cursor.getString(cursor.getColumnIndex("time"));
                record.extra = cursor.getString(cursor.getColumnIndex("extra"));
                logs.add(record);
            }
        } catch (Exception e) {
            LogUtil.log(4, TAG, "[get] " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logs;
    }

    /**
     * Saves all records in one transaction and sets each record's id to its row.
     */
    @Override
    public synchronized boolean save(List<LogRecord> logs) {
        if (logs == null || logs.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (LogRecord record : logs) {
                ContentValues values = new ContentValues();
                values.put("priority", record.priority);
                values.put("streamId", record.streamId == null ? null : TextUtils.join(",", record.streamId));
                values.put("eventId", record.eventId);
                values.put("content", record.getStoredContent());
                values.put("time", record.time);
                values.put("extra", record.extra);
                long id = db.insert(TABLE, null, values);
                if (id == -1) {
                    return false;
                }
                record.id = (int) id;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            LogUtil.log(4, TAG, "[save] " + e);
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    @Override
    public synchronized boolean delete(List<LogRecord> logs) {
        if (logs == null || logs.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (LogRecord record : logs) {
                db.delete(TABLE, "id = ?", new String[] {String.valueOf(record.id)});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            LogUtil.log(4, TAG, "[delete] " + e);
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
