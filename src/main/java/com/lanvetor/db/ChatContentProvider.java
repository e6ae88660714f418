/*
 * Stores chat messages in one table per channel. The table name is Chat_ followed by an MD5 of the
 * escaped key that ChannelUtil.getRoomId builds from the channel type and id. URIs carry channel
 * id, channel type and room id as three path segments; getPath splits them, and getType maps them
 * to a table name either through the UriMatcher or by recomputing the hashed name and checking
 * tableNames. query, insert and update create the chat table, its indexes and a matching Channel
 * row on first use, then work on the hashed table. All state is static and filled by init, and the
 * static synchronized methods share the class lock with getType.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.helper.ChannelUtil;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatContentProvider extends ContentProvider {
    public final static String AUTOHORITY = "ChatContentProvider";
    private static Context mContext;
    private String TAG = ChatContentProvider.class.getSimpleName();
    private static DBHelper mDbHelper;
    private static SQLiteDatabase db;
    private static List<String> tableNames = new ArrayList<>();
    private static int count = 0;
    private final static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Unlike the two-argument overload, this one keeps existing tableNames entries and the
     * counter.
     */
    public static synchronized void init(Context context) {
        ChatContentProvider.mContext = context;
        mDbHelper = DBHelper.getInstance(context);
        db = mDbHelper.getWritableDatabase();
        // The %% in the format becomes a literal %, so LIKE 'Chat%' registers every table whose
        // name starts with Chat. SQLite's LIKE ignores ASCII case.
        String tableSelect = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                "sqlite_master",
                "table",
                DBDefinition.TABEL_CHAT);
        Cursor cursor = db.rawQuery(tableSelect, null);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            tableNames.add(name);
            mMatcher.addURI(ChatContentProvider.AUTOHORITY, name, count++);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static synchronized void init(Context context,DBHelper helper) {
        ChatContentProvider.mContext = context;
        mDbHelper = helper;
        db = mDbHelper.getWritableDatabase();
        tableNames.clear();
        count = 0;
        
        String tableSelect = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                "sqlite_master",
                "table",
                DBDefinition.TABEL_CHAT);
        Cursor cursor = db.rawQuery(tableSelect, null);
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            tableNames.add(name);
            mMatcher.addURI(ChatContentProvider.AUTOHORITY, name, count++);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Registers a table created at runtime. The match check keeps the name from being added twice,
     * so each code stays equal to its index in tableNames.
     */
    public static synchronized void addMessageInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }

    /**
     * Does no setup and returns false. init has to be called before any other method, because db
     * and mContext are set only there.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String tableName = getType(uri);
        String paths[] = getPath(uri);
        if (tableName == null) {
            // A missing table is created before querying, so a query on a new channel reads an
            // empty table instead of failing.
            createChatTable(paths[2], paths[0], Integer.parseInt(paths[1]));
        }
        Cursor cursor = db.query(getChatNameMd5(paths[2], paths[0], Integer.parseInt(paths[1])), projection, selection, selectionArgs, null, null, sortOrder, null);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Locking on ChatContentProvider.class uses the same monitor as the static synchronized
        // init and addMessageInfo, so lookups and registrations exclude each other.
        synchronized (ChatContentProvider.class) {
            int index = mMatcher.match(uri);
            // Registered patterns have one segment, so a three-segment URI falls through here, and
            // its hashed name is recomputed and looked up in tableNames.
            if (index == UriMatcher.NO_MATCH) {
                String paths[] = getPath(uri);
                if(tableNames.contains(getChatNameMd5(paths[2], paths[0], Integer.parseInt(paths[1]))))
                    return getChatNameMd5(paths[2], paths[0], Integer.parseInt(paths[1]));

                return null;
            } else {
                return tableNames.get(index);
            }
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Null values insert nothing, and the URI is returned unchanged.
        if(values == null){
            return uri;
        }

        String tableName = getType(uri);
        String paths[] = getPath(uri);
        if (tableName == null) {
            createChatTable(paths[2], paths[0], Integer.parseInt(paths[1]));
        }
        try {
            // SQLiteDatabase.insert reports SQL failures by returning -1, which is ignored here;
            // the catch only logs other exceptions. insert sends no change notification.
            db.insert(getChatNameMd5(paths[2], paths[0], Integer.parseInt(paths[1])), null, values);
        } catch (Exception e) {
            SDKLog.e(TAG, "insertWithOnConflict-e:" + e.getMessage());
        }
        return uri;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int length;
        // All rows go in one transaction. Because insert handles its own failures, a bad row does
        // not roll back the others, and the returned count is values.length, not the number of
        // rows stored.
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
        // Deleting never creates a table: an unknown channel gives 0, and no change notification
        // is sent.
        String tableName = getType(uri);
        int id = 0;
        if (tableName != null) {
            id = db.delete(tableName, selection, selectionArgs);
        }
        return id;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getType(uri);
        String paths[] = getPath(uri);
        int id = 0;
        // For an unknown channel the values become a new row and 0 is returned, since nothing was
        // updated. The selection is not used in that case.
        if (tableName == null) {
            createChatTable(paths[2], paths[0], Integer.parseInt(paths[1]));
            db.insert(getChatNameMd5(paths[2], paths[0], Integer.parseInt(paths[1])), null, values);
        } else {
            id = db.update(tableName, values, selection, selectionArgs);
        }
        // Observers are notified after either branch.
        mContext.getContentResolver().notifyChange(uri, null);
        return id;
    }

    /**
     * The token Chat_%chat_id% is replaced by the full hashed name, which itself starts with
     * Chat_, so the statements address Chat_<hash>. Each step uses IF NOT EXISTS or a prior check,
     * so calling this for an existing table leaves the table and its registration as they are.
     */
    private void createChatTable(String roomId, String channelId, int ChannelType) {
        db.execSQL(DBDefinition.CREATE_TABLE_CHAT.replace(DBDefinition.CHAT_TABLE_NAME_PLACEHOLDER,
                getChatNameMd5(roomId, channelId, ChannelType)));
        // create indexes
        db.execSQL(DBDefinition.CREATE_TABLE_INDEX_CHAT_LOCAL_ID.replace(DBDefinition.CHAT_TABLE_NAME_PLACEHOLDER,
                getChatNameMd5(roomId, channelId, ChannelType)));
        db.execSQL(DBDefinition.CREATE_TABLE_INDEX_CHAT_MESSAGE_ID.replace(DBDefinition.CHAT_TABLE_NAME_PLACEHOLDER,
                getChatNameMd5(roomId, channelId, ChannelType)));
        addMessageInfo(getChatNameMd5(roomId, channelId, ChannelType));
        // A Channel row is inserted only when none matches this room, channel and type.
        if (!isChatInTable(roomId, channelId, ChannelType)) {
            ChannelInfo channelInfo = getChannel(roomId, channelId, ChannelType);
            db.insert(DBDefinition.TABEL_CHANNEL, null, channelInfo.getContentValues());
        }
    }

    private boolean isChatInTable(String roomId, String channelId, int ChannelType) {
        // Empty ids or type -1 count as not present, which makes createChatTable insert a Channel
        // row.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(roomId) || ChannelType == -1) {
            return false;
        }

        // The type is formatted into the SQL as an integer, while channel id and room id are
        // bound, in that order.
        String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d AND %s = ? AND %s = ?",
                DBDefinition.TABEL_CHANNEL,
                "ChannelType",
                ChannelType,
                "ChannelId",
                "roomId");
        ChannelInfo channel = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{channelId, roomId});
            // Only the first row is read. An exception while querying is swallowed and leaves
            // channel null, so the method answers false.
            if (cursor.moveToFirst()) {
                channel = new ChannelInfo(cursor);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return channel != null;
    }

    private ChannelInfo getChannel(String channelId, int channelType) {
        ChannelInfo info = new ChannelInfo();
        info.setChannelId(channelId);
        info.setChannelType(ChannelType.fromInt(channelType));
        return info;
    }

    private ChannelInfo getChannel(String roomId, String channelId, int channelType) {
        ChannelInfo info = new ChannelInfo();
        info.setRoomId(roomId);
        info.setChannelId(channelId);
        info.setChannelType(ChannelType.fromInt(channelType));
        return info;
    }

    /**
     * Builds the unhashed name Chat_<key> from ChannelUtil.getRoomId(type, channel id).
     * ChannelContentProvider uses this form when it creates and drops chat tables. Type -1 yields
     * null.
     */
    public static String getChatName(String roomId, String channelId, int ChannelType) {
        if (ChannelType == -1) {
            return null;
        }
        return DBDefinition.TABEL_CHAT + "_" + ChannelUtil.getInstance().getRoomId(ChannelType, channelId);
    }

    /**
     * The key from ChannelUtil.getRoomId is turned by sqlEscapeString into a single-quoted SQL
     * literal, e.g. ab'c becomes 'ab''c', and that quoted text is hashed. If md5 returns null, the
     * escaped text itself, quotes included, follows Chat_. Type -1 yields null.
     */
    public static String getChatNameMd5(String roomId, String channelId, int ChannelType) {
        if (ChannelType == -1) {
            return null;
        }
        String origin = ChannelUtil.getInstance().getRoomId(ChannelType, channelId);
        origin = DatabaseUtils.sqlEscapeString(origin);
        String md5Word = EncryptHelper.md5(origin);
        if (md5Word != null) {
            origin = md5Word;
        }
        return DBDefinition.TABEL_CHAT + "_" + origin;
    }

    /**
     * Segments after the third are ignored. An empty path returns null, and one or two segments
     * make get throw IndexOutOfBoundsException.
     */
    private String[] getPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() > 0) {
            String[] paths = new String[3];
            paths[0] = segments.get(0);
            paths[1] = segments.get(1);
            paths[2] = segments.get(2);
            return paths;
        }
        return null;
    }
}
