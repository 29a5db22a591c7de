package com.tv.ui.idata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.youku.util.log.Logger;

/**
 * The key/value store behind DataStore (authority com.cibn.tv): one table per path, settings,
 * local_album, search and userinfo, each holding rows of name, application, value and the time
 * of the last write.
 */
public class DataStoreProvider extends ContentProvider {
    private static final String TAG = DataStoreProvider.class.getSimpleName();

    private static final String DATABASE_NAME = "idata.db";
    private static final int DATABASE_VERSION = 1;
    private static final String[] TABLES = new String[] {"settings", "local_album", "search", "userinfo"};

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            sMatcher.addURI(DataStore.authority, TABLES[i], i);
        }
    }

    private StoreHelper mHelper;

    private static class StoreHelper extends SQLiteOpenHelper {
        StoreHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name TEXT,"
                        + "application TEXT,"
                        + "value TEXT,"
                        + "date_time TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new StoreHelper(getContext());
        return true;
    }

    /**
     * The table of a URI; unknown paths are refused.
     */
    private String tableOf(Uri uri) {
        int match = sMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(tableOf(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + DataStore.authority + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(tableOf(uri), null, values);
        if (id < 0) {
            Logger.error(TAG, "insert failed: " + uri);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
