/*
 * Exposes the Channel table through a content provider whose state is all static. init opens the
 * writable database from DBHelper, scans sqlite_master for the Channel table and registers it with
 * the UriMatcher, and addChanneleInfo registers further names the same way. Each registered name's
 * matcher code equals its index in tableNames, and getType uses that to turn a URI back into a
 * table name. Inserting or upserting a channel also creates that channel's chat table from
 * DBDefinition.CREATE_TABLE_CHAT, and deleting channels drops their chat tables first. init must
 * run before any query, insert, delete or update, because they all use the static db and mContext.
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

import com.dalrolio.ecg.chat.persistence.db.model.ChannelColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Instances hold no database state of their own. Every instance reads the static fields set by
 * init, so the last init call decides which database all of them use.
 */
public class ChannelContentProvider extends ContentProvider {
    public final static String AUTOHORITY = "ChannelContentProvider";
    private static Context mContext;
    private String TAG = ChannelContentProvider.class.getSimpleName();
    private static DBHelper mDbHelper;
    private static SQLiteDatabase db;
    private static List<String> tableNames = new ArrayList<>();
    /**
     * This is the next matcher code to hand out. It is incremented together with each
     * tableNames.add, so a code equals the name's list index.
     */
    private static int count = 0;
    private final static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * This overload does not clear tableNames or count first; the two-argument overload does.
     */
    public static void init(Context context) {
        ChannelContentProvider.mContext = context;
        mDbHelper = DBHelper.getInstance(context);
        db = mDbHelper.getWritableDatabase();
        // The name is compared exactly with TABEL_CHANNEL, so at most one row comes back: the
        // Channel table, once it exists.
        String tableSelect = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'",
                "sqlite_master",
                "table",
                DBDefinition.TABEL_CHANNEL);
        Cursor cursor = db.rawQuery(tableSelect, null);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            tableNames.add(name);
            mMatcher.addURI(ChannelContentProvider.AUTOHORITY, name, count++);
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    public static void init(Context context,DBHelper helper) {
        ChannelContentProvider.mContext = context;
        mDbHelper = helper;
        db = mDbHelper.getWritableDatabase();
        // Resetting the list and the counter restarts codes at 0. UriMatcher has no removal, so
        // paths added earlier keep their node, and re-adding a path overwrites its code with the
        // new index.
        tableNames.clear();
        count = 0;

        String tableSelect = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'",
                "sqlite_master",
                "table",
                DBDefinition.TABEL_CHANNEL);
        Cursor cursor = db.rawQuery(tableSelect, null);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            tableNames.add(name);
            mMatcher.addURI(ChannelContentProvider.AUTOHORITY, name, count++);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Registers a table name added after init. The match check keeps a known name from being
     * appended twice, which would break the rule that a code equals its index.
     */
    public static void addChanneleInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }

    /**
     * Returns false and does no setup, so the static init must be called before the provider is
     * used.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // getType returns a table name here, not a MIME type, so an unregistered URI yields a null
        // cursor.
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
            // Channel rows are keyed by roomId, so CONFLICT_REPLACE overwrites an existing row for
            // the same room instead of failing.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // The chat table is created with IF NOT EXISTS, so repeating the insert leaves an
            // existing table alone. getAsInteger's result is unboxed to int, so values must
            // contain ChannelType.
            db.execSQL(DBDefinition.CREATE_TABLE_CHAT.replace(DBDefinition.CHAT_TABLE_NAME_PLACEHOLDER,
                    quoteIdentifier(ChatContentProvider.getChatName(
                            values.getAsString("roomId"),
                            values.getAsString("ChannelId"),
                            values.getAsInteger("ChannelType")
                    ))));
            mContext.getContentResolver().notifyChange(uri, null);
        }
        // Returns the URI it was given, not a row URI, whether or not anything was inserted.
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getType(uri);
        int id = 0;
        if (tableName != null) {
            // The rows are read before the delete because their roomId, ChannelId and ChannelType
            // are needed to name each chat table, and after the delete they are gone. ChannelType
            // is read as a string and parsed, so a NULL type makes parseInt throw.
            Cursor cursor = db.query(tableName, new String[]{"roomId", "ChannelId", "ChannelType"},
                    selection, selectionArgs, null, null, null);

            if (cursor != null) {
                // drop the chat table of every channel that is removed
                while (cursor.moveToNext()) {
                    String chatTableName = ChatContentProvider.getChatName(cursor.getString(0),
                            cursor.getString(1), Integer.parseInt(cursor.getString(2)));
                    String sql = "DROP TABLE IF EXISTS " + quoteIdentifier(chatTableName);
                    db.execSQL(sql);
                }
                cursor.close();
                // This runs only when a cursor was obtained, so id stays 0 otherwise. The
                // notification below is sent either way.
                id = db.delete(tableName, selection, selectionArgs);
            }

            mContext.getContentResolver().notifyChange(uri, null);
        }
        return id;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getType(uri);
        int id = 0;
        if (tableName != null) {
            // Acts as an upsert. When the path does not name an existing channel, the row and its
            // chat table are created first, and the update then runs against the same selection.
            if (!isChannelExists(uri.getPathSegments())) {
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.execSQL(DBDefinition.CREATE_TABLE_CHAT.replace(DBDefinition.CHAT_TABLE_NAME_PLACEHOLDER,
                        quoteIdentifier(ChatContentProvider.getChatName(
                                values.getAsString("roomId"),
                                values.getAsString("ChannelId"),
                                values.getAsInteger("ChannelType")
                        ))));
            }
            // Returns the number of rows the update changed, which does not count a row inserted
            // just above.
            id = db.update(tableName, values, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return id;
    }

    /**
     * Wraps a name in double quotes and doubles any embedded quote, so a"b becomes "a""b". A null
     * name becomes the identifier "null" through String.valueOf.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    // path segments: table name, channel id, channel type, room id
    private boolean isChannelExists(List<String> paths) {
        // A negative channel type counts as absent. Fewer than four path segments also count as
        // absent.
        if (paths == null || paths.size() < 4 || Integer.parseInt(paths.get(2)) < 0) {
            return false;
        }
        // The type is parsed and formatted into the SQL as an integer, while channel id and room
        // id are bound as arguments in that order. For example, type 2 gives ChannelType = 2 AND
        // ChannelId = ? AND roomId = ?.
        String selectString = String.format(Locale.US, "%s = %d AND %s = ? AND %s = ?",
                "ChannelType",
                Integer.parseInt(paths.get(2)),
                "ChannelId",
                "roomId");
        int count = 0;
        Cursor cursor = db.query(paths.get(0),
                ChannelColumns.getColumns(),
                selectString,
                new String[]{paths.get(1), paths.get(3)},
                null,
                null,
                null);
        // count holds the first projected column's value from the first matching row, not a row
        // count, so the result is true only when that value is positive.
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }
}
