/*
 * ContentProvider backed by one SQLite database, mirora.db, whose six tables share a single shape
 * and are created together on first open. Every call first maps the URI's first path segment to a
 * table through table(), which strips a trailing _count and rejects any name outside TABLES. query
 * then either counts the matching rows or runs a normal query. insert, update and delete each
 * notify observers of the given URI after writing, so cursors watching it can reload.
 */
package com.mirora.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * The store behind the provider/*Columns URIs (authority com.elephantmap.provider.Mirora). Each
 * path is a table (_id, type, name, data, time); a path "<table>_count" answers one row with the
 * column "count" of the rows that match the selection.
 */
public class MiroraProvider extends ContentProvider {

    /** One row of any of the tables: type, name, data (JSON text) and time. */
    public static ContentValues row(int type, String name, String data, long time) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        values.put("data", data);
        values.put("time", time);
        return values;
    }

    /**
     * These names fix both the tables DbHelper creates and the only path segments table() accepts.
     */
    static final List<String> TABLES = Arrays.asList("history", "poi", "favorite", "alarm", "busline", "transitplan");

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPathSegments().get(0);
        // 6 is the length of "_count", so "poi_count" becomes "poi".
        String table = path.endsWith("_count") ? path.substring(0, path.length() - 6) : path;
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (uri.getPathSegments().get(0).endsWith("_count")) {
            // Only the selection and its arguments apply here; projection and sortOrder are
            // ignored. The cursor has one row, for example count 3 when three rows match.
            return db.rawQuery("SELECT COUNT(*) AS count FROM " + table
                    + (selection == null ? "" : " WHERE " + selection), selectionArgs);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // SQLiteDatabase.insert gives -1 when no row was added, and that id is appended as it is.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // One directory MIME type per table; a _count path gets the same type as its table.
        return "vnd.android.cursor.dir/vnd.mirora." + table(uri);
    }

    static final class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "mirora.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : TABLES) {
                // AUTOINCREMENT keeps _id values from being reused after rows are deleted.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " type INTEGER, name TEXT, data TEXT, time INTEGER)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
