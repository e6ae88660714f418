/*
 * Serves the User table, and any other table whose name begins with User, through a content
 * provider whose state is static. init opens the database from DBHelper and registers the found
 * table names with the UriMatcher, and getType maps a URI back to a name by matcher code or by its
 * first path segment. Writes replace rows on key conflict and notify observers of the URI, and
 * bulkInsert groups inserts into one transaction. init must run before any operation, because db
 * and mContext are set only there.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class UserContentProvider extends ContentProvider {
    public final static String AUTOHORITY = "UserContentProvider";
    private static Context mContext;
    private String TAG = UserContentProvider.class.getSimpleName();
    private static DBHelper mDbHelper;
    private static SQLiteDatabase db;
    private static List<String> tableNames = new ArrayList<>();
    private static int count = 0;
    private final static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * This overload keeps earlier entries in tableNames and the counter, so a second call appends
     * the names again; the two-argument overload starts from zero.
     */
    public static void init(Context context) {
        UserContentProvider.mContext = context;
        mDbHelper = DBHelper.getInstance(context);
        db = mDbHelper.getWritableDatabase();
        // The format turns %% into %, giving LIKE 'User%', a prefix match that SQLite applies
        // without regard to ASCII case.
        String tableSelect = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                "sqlite_master",
                "table",
                DBDefinition.TABEL_USER);
        Cursor cursor = db.rawQuery(tableSelect, null);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            tableNames.add(name);
            mMatcher.addURI(UserContentProvider.AUTOHORITY, name, count++);
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    public static void init(Context context,DBHelper helper) {
        UserContentProvider.mContext = context;
        mDbHelper = helper;
        db = mDbHelper.getWritableDatabase();
        // Resets the name list and code counter before rescanning the schema.
        tableNames.clear();
        count = 0;
        String tableSelect = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                "sqlite_master",
                "table",
                DBDefinition.TABEL_USER);
        Cursor cursor = db.rawQuery(tableSelect, null);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            tableNames.add(name);
            // Each code is the list index the name was just added at, which getType relies on when
            // it calls tableNames.get(index).
            mMatcher.addURI(UserContentProvider.AUTOHORITY, name, count++);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * A name that already matches is skipped, so it is not appended twice and codes keep matching
     * list indexes.
     */
    public static void addUserTable(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }

    @Override
    public boolean onCreate() {
        // Returns false without setup, so the provider depends on init having been called.
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String tableName = getType(uri);
        if (tableName == null) {
            return null;
        }
        Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        int index = mMatcher.match(uri);
        if (index == UriMatcher.NO_MATCH) {
            if(tableNames.contains(uri.getPathSegments().get(0)))
                return uri.getPathSegments().get(0);

            return null;
        } else {
            return tableNames.get(index);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String tableName = getType(uri);
        if (tableName != null) {
            // With userId as primary key, REPLACE deletes the old row and inserts the new one, so
            // columns missing from values fall back to their defaults instead of keeping old data.
            // Unknown tables are skipped without error.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int length;
        // The transaction groups the writes, but each insert still sends its own notification. The
        // return value is values.length even when the table is unknown and nothing was written.
        db.beginTransaction();
        try {
            length = values.length;
            for (int i = 0; i < length; i++) {
                insert(uri, values[i]);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return length;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getType(uri);
        int id = 0;
        if (tableName != null) {
            // Returns the number of rows removed, and observers are told only when the table is
            // known.
            id = db.delete(tableName, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return id;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getType(uri);
        int id = 0;
        if (tableName != null) {
            // Unlike the channel provider, update never inserts, so a selection matching no rows
            // returns 0.
            id = db.update(tableName, values, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return id;
    }
}
