/*
 * SQLite store of AppRecord rows in apps.db, one row per app key. insert replaces any row with the
 * same key, updateApp rewrites only an existing one, and queryApps reads the rows of one status
 * back, oldest push first. The AppInfo is kept as its JSON text and rebuilt on read; a null app
 * stays null both ways. getInstance hands out one shared helper per process.
 */
package com.mirora.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirora.model.AppInfo;

import java.util.List;

/**
 * The promoted apps downloaded for a push (AppRecord rows), keyed by app key.
 */
public class AppDbHelper extends SQLiteOpenHelper {

    private static AppDbHelper instance;

    private AppDbHelper(Context context) {
        super(context, "apps.db", null, 1);
    }

    public static synchronized AppDbHelper getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the cached helper does not keep an activity
            // alive.
            instance = new AppDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apps (key TEXT PRIMARY KEY, status INTEGER, last_push INTEGER, file_name TEXT, app TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues values(AppRecord record) {
        ContentValues values = new ContentValues();
        values.put("key", record.key);
        values.put("status", record.status);
        values.put("last_push", record.lastPushTime);
        values.put("file_name", record.fileName);
        values.put("app", record.app == null ? null : record.app.toJson());
        return values;
    }

    /** Stores the record, replacing one with the same key. */
    public long insert(AppRecord record) {
        return getWritableDatabase().insertWithOnConflict("apps", null, values(record), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int updateApp(AppRecord record) {
        // Returns the number of rows changed: 0 when no row has this key, and nothing is inserted
        // then.
        return getWritableDatabase().update("apps", values(record), "key=?", new String[] {record.key});
    }

    /**
     * Adds the records of the given status to out, least recently pushed first, at most limit of
     * them (0: all); returns how many were added.
     */
    public int queryApps(List out, int status, int limit) {
        Cursor cursor = getReadableDatabase().query("apps", new String[] {"key", "status", "last_push", "file_name", "app"},
                "status=?", new String[] {String.valueOf(status)}, null, null, "last_push", limit > 0 ? String.valueOf(limit) : null);
        int count = 0;
        try {
            while (cursor.moveToNext()) {
                // Indices follow the projection above: 0 key, 1 status, 2 last_push, 3 file_name,
                // 4 app.
                String app = cursor.getString(4);
                out.add(new AppRecord(cursor.getString(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3),
                        app == null ? null : AppInfo.fromJson(app)));
                count++;
            }
        } finally {
            // Closed in finally, so the cursor is released even when AppInfo.fromJson or out.add
            // throws.
            cursor.close();
        }
        return count;
    }
}
