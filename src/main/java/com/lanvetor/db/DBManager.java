/*
 * Keeps the app's local chat store behind one singleton: all reads and writes go through the
 * Android ContentResolver to three content providers, for channels, messages and users, which
 * initDB wires to one shared DBHelper. initDatabase or initDB has to run first. Until then
 * isDBAvailable reports false, and most methods return early with null, an empty list or no
 * effect. Filters are built as SQL text with values quoted by sqlValue. URIs are built by getUri
 * from the package name, a provider name and a table path. Each channel's messages live under the
 * path from getChatTablePath, so channel deletes, unread counts and message inserts all key on
 * channel id, type and room id. Errors are mostly caught and logged through SDKLog rather than
 * thrown.
 */
package com.lanvetor.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.ChannelColumns;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.dalrolio.ecg.chat.persistence.db.model.UserColumns;
import com.dalrolio.ecg.chatui.utils.PermissionsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DBManager {
    /**
     * Created lazily by getInstance. All other state lives on this single object or in the static
     * flags below.
     */
    private static DBManager instance;

    private DBManager() {
    }

    /**
     * Double-checked creation. The first null test skips the lock once the instance exists. The
     * second test, made inside the lock, stops two threads that both saw null from each building a
     * manager.
     */
    public static DBManager getInstance() {
        if (null == instance) {
            synchronized (DBManager.class) {
                if (null == instance) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    private final String TAG = "DBManager";
    /**
     * Passed to all three content providers by initDB and set to null by closeDB, so getHelper
     * returns null before init and after a close.
     */
    private DBHelper helper;
    /**
     * Used for every query and write. It is set in initDB and not cleared by closeDB, so after a
     * close, availability depends on isInited instead.
     */
    private ContentResolver contentResolver;
    /**
     * Stored by initDB and read by getUri for the package name. clearDatabase also hands it back
     * to initDB when it reopens the store.
     */
    private Context context;

    /**
     * True only after initDB has finished setting up all three providers, and until closeDB.
     * isDBAvailable tests it before anything else.
     */
    private static boolean isInited = false;
    /**
     * Set the first time isDBAvailable finds an initialized manager with no resolver outside an
     * init pass. Nothing in this class resets it.
     */
    private static boolean nullTracked = false;
    /**
     * True while clearDatabase runs. This keeps isDBAvailable from setting nullTracked during that
     * window.
     */
    private static boolean isIniting = false;

    // attemptedGetStoragePermissionsBefore用于标记是否已经尝试获取sdcard读写权限了，此后不需要再次尝试
    // 在启动新进程后，将此值初始化为false
    // 若初始化本地库时，已拥有sdcard读写权限，则直接初始化本地库
    private static boolean attemptedGetStoragePermissionsBefore = false;

    // initDatabaseParam用于保存尝试获取sdcard读写权限时传入的参数closeFirst
    private static boolean initDatabaseParam = false;

    // 用于判断是否需要获取sdcard读写权限
    public static boolean needGetStoragePermissions() {
        // With the permission missing and no earlier attempt, this gives true. Once
        // getStoragePermissions has run, it gives false for the rest of the process, whatever the
        // permission state.
        return !PermissionsUtil.get().isSDCardPermissionAvaiable() && !attemptedGetStoragePermissionsBefore;
    }

    // 标记已尝试获取sdcard读写权限，并保存参数closeFirst
    private static void getStoragePermissions(boolean closeFirst) {
        // Because this is set first, needGetStoragePermissions answers false from now on, so the
        // next clearDatabase call opens the store even without the permission.
        attemptedGetStoragePermissionsBefore = true;
        initDatabaseParam = closeFirst;
    }

    /**
     * Opens or reopens the store. Passing ignorePermission as true skips the storage check
     * entirely. The boolean from clearDatabase is not passed on to the caller.
     */
    public static void initDatabase(boolean closeFirst, boolean ignorePermission) {
        getInstance().clearDatabase(closeFirst, ignorePermission);
    }


    /**
     * The order of steps matters here. The context and resolver are stored before the helper is
     * built, and isInited is set last. So if the DBHelper constructor or any provider init throws,
     * isInited stays as it was and the exception is only logged. All three providers receive the
     * same helper instance.
     */
    public void initDB(Context context) {
        try {
            this.context = context;
            contentResolver = context.getContentResolver();
            helper = new DBHelper(context);
            UserContentProvider.init(context, helper);
            ChatContentProvider.init(context, helper);
            ChannelContentProvider.init(context, helper);
            isInited = true;
        } catch (Exception e) {
            SDKLog.e(TAG, "initDB-e:" + e);
        }
    }

    /**
     * When the storage check applies, records closeFirst and returns false with nothing opened.
     * Otherwise it closes an open store if asked, opens it if unavailable, and returns true. For
     * example, closeFirst true on an open store gives closeDB, then initDB with a fresh DBHelper.
     */
    private boolean clearDatabase(boolean closeFirst, boolean ignorePermission) {
        // Covers the whole pass, so the isDBAvailable calls made here never set nullTracked.
        isIniting = true;
        if (!ignorePermission && needGetStoragePermissions()) {
            getStoragePermissions(closeFirst);
            isIniting = false;
            return false;
        }
        // Closing clears isInited. The availability test below then fails, which forces initDB to
        // run.
        if (closeFirst && getInstance().isDBAvailable()) {
            getInstance().closeDB();
        }
        if (!getInstance().isDBAvailable()) {
            // Reopens with the context saved by the most recent initDB call.
            getInstance().initDB(context);
        }
        isIniting = false;
        return true;
    }


    /**
     * Does nothing when the store is not available. Afterwards isInited is false, so every guarded
     * method returns early until initDB or initDatabase runs again.
     */
    public void closeDB() {
        if (!isDBAvailable()) {
            return;
        }
        try {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            isInited = false;
        } catch (Exception e) {
            SDKLog.e(TAG, "closeDB-e:" + e);
        }
    }


    /**
     * Available means initDB completed and a resolver is held. The nullTracked branch only records
     * a missing resolver; it never changes the result.
     */
    private boolean isDBAvailable() {
        if (!isInited) {
            return false;
        }
        boolean available = null != contentResolver;

        if (!available && !isIniting) {
            if (!nullTracked) {
                nullTracked = true;
            }
        }

        return available;
    }

    public DBHelper getHelper() {
        return helper;
    }

    // Escapes a value as a quoted SQL string literal.
    private static String sqlValue(Object value) {
        // String.valueOf turns null into the text null, so a null value matches the literal 'null'
        // rather than SQL NULL. sqlEscapeString wraps the text in single quotes and doubles inner
        // quotes, so it's becomes 'it''s'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Reads every channel row with all columns, no filter and the provider's default order. If a
     * row fails partway, the channels read so far are still returned.
     */
    public ArrayList<ChannelInfo> getAllChannel() {
        ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(getUri(
                    "ChannelContentProvider",
                    "Channel"), null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChannelInfo channel = new ChannelInfo(cursor);
                    channels.add(channel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllChannel-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return channels;
    }


    public ChannelInfo getChannel(String channelId, ChannelType channelType) {
        // For id abc and type value 2, the filter is ChannelId = 'abc' AND ChannelType = 2. A type
        // value of -1 answers null without querying.
        if (TextUtils.isEmpty(channelId)
                || (channelType.value() == -1)) {
            return null;
        }
        Cursor cursor = null;
        try {
            String queryEqual = String
                    .format(Locale.US, "%s = %s AND %s = %d",
                            "ChannelId", sqlValue(channelId),
                            "ChannelType",
                            channelType.value());
            cursor = contentResolver.query(getUri(
                    "ChannelContentProvider",
                    "Channel"),
                    ChannelColumns.getColumns(), queryEqual, null, null);
            // Only the first matching row becomes a ChannelInfo. The method returns null when no
            // row matches or on error.
            if (cursor != null && cursor.moveToFirst()) {
                ChannelInfo channel = new ChannelInfo(cursor);
                return channel;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChannel-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Needs a non-negative type value, a non-empty id and an available store. Otherwise nothing is
     * deleted.
     */
    public void deleteChannel(ChannelInfo channel) {
        if (channel == null
                || channel.getChannelType().value() < 0
                || StringUtils.isEmpty(channel.getChannelId())
                || !isDBAvailable()) {
            return;
        }
        try {
            // roomId is part of the key. Channels with the same id and type but different rooms
            // are separate rows, and only the matching room is removed.
            String deleteChannelEqual = String
                    .format(Locale.US,
                            "%s = %d AND %s = %s AND %s = %s ",
                            "ChannelType", channel.getChannelType().value(),
                            "ChannelId", sqlValue(channel.getChannelId()),
                            "roomId", sqlValue(channel.getRoomId()));

            int deleteChannelNum = contentResolver.delete(
                    getUri("ChannelContentProvider",
                            "Channel"),
                    deleteChannelEqual, null);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteChannel-count:" + deleteChannelNum);
            }

            // A null selection removes every row under this channel's message path, which is all
            // of its stored messages. This step is reached only if the channel delete above did
            // not throw.
            int deleteChatsCount = contentResolver.delete(
                    getUri("ChatContentProvider",
                            getChatTablePath(channel)), null, null);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteChannel-messageCount:" + deleteChatsCount);
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannel-e:" + e);
        }
    }

    public void updateChannel(ChannelInfo channel) {
        if (channel == null
                || (channel.getChannelType().value() < 0)
                || StringUtils.isEmpty(channel.getChannelId())
                || !isDBAvailable()) {
            return;
        }

        try {
            // Uses the same three-column key as deleteChannel. The URI also carries id, type and
            // room through getupdateChannelPath.
            String updateWhere = String
                    .format(Locale.US, "%s = %d AND %s = %s AND %s = %s",
                            "ChannelType", channel.getChannelType().value(),
                            "ChannelId", sqlValue(channel.getChannelId()),
                            "roomId", sqlValue(channel.getRoomId()));
            int updateCount = contentResolver.update(
                    getUri("ChannelContentProvider",
                            getupdateChannelPath(channel)),
                    channel.getContentValues(), updateWhere, null);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateChannel，count:" + updateCount);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateChannel，e:" + e);
        }
    }

    public void insertChannel(ChannelInfo channel) {
        // A channel whose needNotSaveDB() is true is never written.
        if (channel == null || channel.needNotSaveDB() || !isDBAvailable()) {
            return;
        }
        try {
            contentResolver.insert(
                    getUri("ChannelContentProvider",
                            "Channel"),
                    channel.getContentValues());
        } catch (Exception e) {
            SDKLog.e(TAG, "insertChannel，e:" + e);
        }
    }

    private void closeCursor(Cursor cursor) {
        try {
            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "closeCursor-e:" + e);
        }
    }

    public void updateMessage(MessageInfo chat, ChannelInfo channel) {
        try {
            if (chat == null || StringUtils.isEmpty(channel.getChannelId())
                    || !isDBAvailable()) {
                return;
            }

            // The match key depends on status. SENDING, SEND_FAIL and SEND_SUCCESS messages are
            // matched by localMessageUuid; any other status is matched by serverUUid. A null
            // channel throws inside the try and is only logged.
            String where = chat.getStatus() != MessageStatus.SENDING
                    && chat.getStatus() != MessageStatus.SEND_FAIL
                    && chat.getStatus() != MessageStatus.SEND_SUCCESS ?
                    String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(chat.getServerUUID()))
                    : String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(chat.getLocalUUID()));

            Uri uri = getUri("ChatContentProvider",
                    getChatTablePath(channel));
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateMessage,uri:" + uri.toString());
            }

            // Every row matching the key receives all of the message's content values. Zero
            // matches is neither reported nor turned into an insert.
            contentResolver.update(uri, chat.getContentValues(), where, null);
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessage，e:" + e);
        }
    }

    // 获得聊天记录最早有@信息的数据
    public MessageInfo getChatEarliestAtInfo(ChannelInfo channel) {
        if (channel == null || TextUtils.isEmpty(channel.getChannelId())
                || channel.getChannelType().value() == -1 || !isDBAvailable()) {
            return null;
        }

        Cursor cursor = null;
        MessageInfo chat = null;
        try {
            String[] columns = MessageColumns.getColumns();
            String[] selectionArgs = null;


            // With lastAtMessageTime 1000, the filter is CreateTime > 1000 AND Mentioned > 0. That
            // selects mentions newer than the one last recorded on the channel.
            String where = String.format(Locale.US, "%s > %d AND %s > %d",
                    "CreateTime", channel.getLastAtMessageTime(),
                    "Mentioned", 0
            );

            // The row limit is carried in the sort-order text with the default ascending order, so
            // the oldest match is picked. It works as LIMIT only where the provider puts that text
            // after ORDER BY.
            cursor = contentResolver.query(
                    getUri("ChatContentProvider",
                            getChatTablePath(channel)), columns, where,
                    selectionArgs, "CreateTime limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                chat = new MessageInfo(cursor);
                // A row without a sender id is dropped and null is returned, exactly as when
                // nothing matches.
                if (TextUtils.isEmpty(chat.getSenderUserId())) {
                    chat = null;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatEarliestAtInfo err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return chat;
    }

    public MessageInfo getChatLatestInfo(ChannelInfo channel) {
        if (channel == null || TextUtils.isEmpty(channel.getChannelId())
                || channel.getChannelType().value() == -1 || !isDBAvailable()) {
            return null;
        }

        Cursor cursor = null;
        MessageInfo chat = null;
        try {
            String[] columns = MessageColumns.getColumns();
            String[] selectionArgs = null;
            String where = null;
            // Takes the newest row of the channel by CreateTime, with no filter. The limit is
            // carried in the sort text, as in getChatEarliestAtInfo.
            cursor = contentResolver.query(
                    getUri("ChatContentProvider",
                            getChatTablePath(channel)), columns, where,
                    selectionArgs, "CreateTime desc limit 1"
            );
            if (cursor != null && cursor.moveToFirst()) {
                chat = new MessageInfo(cursor);
                if (TextUtils.isEmpty(chat.getSenderUserId())) {
                    chat = null;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatLatestInfo-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return chat;
    }

    //获取某条message之前的聊天记录
    public List<MessageInfo> queryMsgByTime(ChannelInfo channel,
                                            long sourceMessageTime, int countLimit, String extraWhereCondition) {
        List<MessageInfo> chatList = new ArrayList<>();

        if (!isDBAvailable()) {
            return chatList;
        }
        String where = "";
        // An empty filter returns all rows, and extraWhereCondition is applied only when
        // sourceMessageTime is positive. For example, time 5000, limit 20 and extra Mentioned > 0
        // give CreateTime < 5000  AND Mentioned > 0 with order CreateTime DESC LIMIT 20: up to 20
        // messages older than 5000, newest first.
        if (sourceMessageTime > 0) {
            String userFilter = "";
            if (StringUtils.isNotEmpty(userFilter)) {
                userFilter = " AND " + userFilter;
            }
            where = String.format(Locale.US, "%s < %d %s",
                    "CreateTime", sourceMessageTime,
                    StringUtils.isNotEmpty(extraWhereCondition) ?
                            " AND " + extraWhereCondition + userFilter : userFilter);
        }
        String orderBy = String.format(Locale.US, "%s DESC", "CreateTime");
        // A zero or negative countLimit adds no limit.
        if (countLimit > 0) {
            orderBy += String.format(Locale.US, " LIMIT %d", countLimit);
        }

        Cursor cursor = null;

        try {
            cursor = contentResolver.query(
                    getUri("ChatContentProvider",
                            getChatTablePath(channel)), MessageColumns.getColumns(), where,
                    null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MessageInfo chat = new MessageInfo(cursor);
                    chatList.add(chat);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMsgByTime-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMsgByTime-ChannelType:" + channel.getChannelType().value() + "-----------");
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMsgByTime-time:" + sourceMessageTime);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMsgByTime-countLimit:" + countLimit);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMsgByTime-where:" + where);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMsgByTime-size:" + chatList.size());
        }
        return chatList;
    }

    /**
     * Counts every stored message row of the channel. It reads only the localMessageUuid column
     * with an empty filter and gives 0 on error.
     */
    public int queryChannelMsgCount(ChannelInfo channel) {
        Cursor cursor = null;
        int count = 0;
        String orderBy = String.format(Locale.US, "%s DESC", "CreateTime");
        try {
            cursor = contentResolver.query(
                    getUri("ChatContentProvider",
                            getChatTablePath(channel)), new String[]{"localMessageUuid"}, "",
                    null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMsgByTime-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    /**
     * The caller's where text is passed through unchanged, with null meaning all rows, in the
     * provider's default order. Returns null rather than an empty list when the guard fails.
     */
    public List<MessageInfo> getChatMsgs(ChannelInfo channel, String where) {
        if (channel == null || TextUtils.isEmpty(channel.getChannelId())
                || channel.getChannelType().value() == -1 || !isDBAvailable()) {
            return null;
        }

        Cursor cursor = null;
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        try {
            cursor = contentResolver.query(
                    getUri("ChatContentProvider",
                            getChatTablePath(channel)), MessageColumns.getColumns(), where,
                    null, null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MessageInfo chat = new MessageInfo(cursor);
                    list.add(chat);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatMsgs-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Inserts, in one bulkInsert, only the messages that isMsgExistsNew reports as absent. The
     * channel row is then saved.
     */
    public void insertMessages(MessageInfo chats[], ChannelInfo channel) {
        try {
            if (StringUtils.isEmpty(channel.getChannelId()) || !isDBAvailable()) {
                return;
            }
            if (chats != null && chats.length > 0) {
                // The array is sized for all inputs, filled from the front with new messages only,
                // then trimmed. For example, 3 inputs with 2 new give length 3 and newCount 2,
                // ending as an array of 2.
                ContentValues contentValues[] = new ContentValues[chats.length];
                int newCount = 0;
                for (int i = 0; i < chats.length; i++) {
                    if (isMsgExistsNew(channel, chats[i])) {
                        contentValues[newCount++] = chats[i].getContentValues();
                        // Raises the channel's last-message time to the largest server time among
                        // the new messages. Messages already stored don't affect it.
                        if (chats[i].getServerTime() > channel.getLastMessageTime()) {
                            channel.setLastMessageTime(chats[i].getServerTime());
                        }
                    }
                }
                // With no new messages the array ends up empty, and bulkInsert is still called.
                contentValues = Arrays.copyOf(contentValues, newCount);
                // num is the insert count the provider returns. It goes to the debug log and to
                // the event below.
                int num = contentResolver.bulkInsert(
                        getUri("ChatContentProvider",
                                getChatTablePath(channel)), contentValues);


                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertMessages-channelType:" + channel.getChannelType().value());
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertMessages-channelId:" + channel.getChannelId());
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertMessages-size:" + chats.length);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertMessages-contentValues.size:" + contentValues.length);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertMessages-success-size:" + num);
                }

                // For country and alliance channels with more than one input, sends the input size
                // and inserted count as a dot event through ChatApiManager.
                if (chats.length > 1 && (channel.getChannelType() == ChannelType.COUNTRY || channel.getChannelType() == ChannelType.ALLIANCE)) {
                    Map params = new HashMap<>();
                    params.put("insertMessages-channelType", channel.getChannelType().value());
                    params.put("insertMessages-channelId", channel.getChannelId());
                    params.put("insertMessages-size", chats.length);
                    params.put("insertMessages-success-size", num);
                    ChatApiManager.getInstance().getChatDotManager().dot("TAG_HISTORY_RESPONSE_INSERT_TYPE_SIZE", new JSONObject(params));
                }

                // Runs whenever chats is non-empty, even when nothing new went in, and saves the
                // possibly raised last-message time.
                updateChannel(channel);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessages-e:" + e);
        }

    }

    public void insertMessage(MessageInfo chat, ChannelInfo channel) {
        try {
            if (chat == null || StringUtils.isEmpty(channel.getChannelId()) || !isDBAvailable()) {
                return;
            }
            // Unlike insertMessages, this rewrites the channel row only when the message advances
            // its last-message time.
            if (isMsgExistsNew(channel, chat)) {
                contentResolver.insert(getUri("ChatContentProvider", getChatTablePath(channel)),
                        chat.getContentValues());

                if (chat.getServerTime() > channel.getLastMessageTime()) {
                    channel.setLastMessageTime(chat.getServerTime());
                    updateChannel(channel);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessage-e:" + e);
        }

    }


    /**
     * Each non-null message gets its own delete, keyed by status as in updateMessage. A null array
     * throws inside the try and is logged.
     */
    public void deleteMessages(ChannelInfo channel, MessageInfo[] chats) {
        if (StringUtils.isEmpty(channel.getChannelId()) || !isDBAvailable()) {
            return;
        }
        try {
            for (MessageInfo chat : chats) {
                if (chat == null) {
                    continue;
                }
                String where = chat.getStatus() != MessageStatus.SENDING
                        && chat.getStatus() != MessageStatus.SEND_FAIL
                        && chat.getStatus() != MessageStatus.SEND_SUCCESS ?
                        String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(chat.getServerUUID()))
                        : String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(chat.getLocalUUID()));

                contentResolver.delete(getUri(
                        "ChatContentProvider",
                        getChatTablePath(channel)), where, null);
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "deleteMessages-e:" + e);
        } finally {
            closeCursor(null);
        }
    }

    // 返回true表示本地库中尚无此消息
    private boolean isMsgExistsNew(ChannelInfo channel, MessageInfo chat) {

        // Invalid input answers false. Callers treat false as already stored, so such a message is
        // skipped rather than inserted.
        if (chat == null || null == channel || TextUtils.isEmpty(channel.getChannelId())
                || channel.getChannelType().value() == -1) {
            return false;
        }

        // Runs on every valid message before the lookup, so it takes effect even when the message
        // is already stored.
        chat.addLocalMessageUuid();

        Cursor cursor = null;
        try {
            // A message that has a server UUID is looked up by it; one without is looked up by
            // local UUID.
            String where = TextUtils.isEmpty(chat.getServerUUID()) ? String
                    .format(Locale.US, "%s = %s",
                            "localMessageUuid", sqlValue(chat.getLocalUUID()))
                    : String.format(Locale.US, "%s = %s",
                    "serverUUid", sqlValue(chat.getServerUUID()));
            cursor = contentResolver.query(
                    getUri("ChatContentProvider",
                            getChatTablePath(channel)), null, where, null, null);
            // Any matching row means the message is stored, so the method answers false. If the
            // query throws, the error is logged and true is returned, and the message counts as
            // new.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return true;

    }

    public Uri getUri(String authority, String tableName) {
        Uri uri = null;
        if (!TextUtils.isEmpty(authority) && !TextUtils.isEmpty(tableName)) {
            StringBuilder builder = new StringBuilder();
            builder.append("content://");
            builder.append(context.getPackageName());
            builder.append(".");
            builder.append(authority);
            builder.append("/");
            builder.append(tableName);

            uri = Uri.parse(builder.toString());
        }
        return uri;
    }

    /**
     * Builds Channel/id/type/room, for example Channel/abc/2/r1.
     */
    private String getupdateChannelPath(ChannelInfo channel) {
        StringBuilder builder = new StringBuilder();
        builder.append("Channel");
        builder.append("/");
        builder.append(channel.getChannelId());
        builder.append("/");
        builder.append(channel.getChannelType().value());
        builder.append("/");
        builder.append(channel.getRoomId());
        return builder.toString();
    }

    /**
     * Builds the per-channel message path id/type/room, for example abc/2/r1. A null room id
     * appears as the text null, as in abc/2/null.
     */
    public String getChatTablePath(ChannelInfo channel) {
        StringBuilder tablePathBuilder = new StringBuilder();
        tablePathBuilder.append(channel.getChannelId());
        tablePathBuilder.append("/");
        tablePathBuilder.append(channel.getChannelType().value());
        tablePathBuilder.append("/");
        tablePathBuilder.append(channel.getRoomId());
        return tablePathBuilder.toString();
    }

    /**
     * Rows that UserColumns.wrap does not turn into a user are skipped. An empty id or an
     * unavailable store gives an empty list.
     */
    public ArrayList<UserInfo> getAllianceMembers(String allianceId) {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        if (StringUtils.isEmpty(allianceId) || !isDBAvailable()) {
            return users;
        }

        Cursor cursor = null;

        try {
            String where = String.format(Locale.US,
                    "%s = %s", "allianceId", sqlValue(allianceId));

            cursor = contentResolver.query(
                    getUri("UserContentProvider",
                            "User"), UserColumns.getColumns(),
                    where, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo user = UserColumns.wrap(cursor);
                    if (user != null) {
                        users.add(user);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllianceMembers-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return users;
    }

    /**
     * Returns the first row matching the id, or null if none matches, the guard fails or an error
     * occurs.
     */
    public UserInfo getUser(String userId) {

        if (StringUtils.isEmpty(userId) || !isDBAvailable()) {
            return null;
        }

        UserInfo user = null;
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US,
                    "%s = %s", "userId", sqlValue(userId));

            cursor = contentResolver.query(
                    getUri("UserContentProvider",
                            "User"), UserColumns.getColumns(),
                    where, null, null);
            if (cursor.moveToFirst()) {
                user = UserColumns.wrap(cursor);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return user;
    }

    public void insertUser(UserInfo user) {
        if (null == user || !isDBAvailable()) {
            return;
        }
        try {
            contentResolver.insert(
                    getUri("UserContentProvider",
                            "User"),
                    UserColumns.getContentValues(user));
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUser-e:" + e);
        }
    }

    /**
     * Returns true for an empty list too, as long as the store is available. Returns false for a
     * null list, an unavailable store or an error.
     */
    public boolean insertUsers(List<UserInfo> userList) {
        try {
            if (userList == null || !isDBAvailable()) {
                return false;
            }
            int count = userList.size();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertUsers, size: ");
            }
            if (count > 0) {
                int success = 0;
                ContentValues[] values = new ContentValues[userList.size()];

                for (int i = 0; i < count; i++) {
                    values[i] = UserColumns
                            .getContentValues(userList.get(i));
                }
                int num = contentResolver.bulkInsert(getUri(
                        "UserContentProvider",
                        "User"), values);
                success += num;
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertUsers: " + success + ", currentThread().getName: "
                            + Thread.currentThread().getName());
                }

            }
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUsers-e:" + e);
        }
        return false;
    }

    /**
     * The existence check and the write are separate provider calls. An existing row gets every
     * column from the user's content values through update; otherwise insertUser adds the user.
     * Exceptions from update are not caught here.
     */
    public void updateOrInsertUser(UserInfo user) {
        if (null == user || !isDBAvailable()) {
            return;
        }
        UserInfo localUser = getUser(user.getUserId());
        if (null != localUser) {
            String where = String.format(Locale.US, "%s = %s",
                    "userId", sqlValue(user.getUserId()));
            contentResolver.update(
                    getUri("UserContentProvider",
                            "User"),
                    UserColumns.getContentValues(user), where, null);
        } else {
            insertUser(user);
        }
    }

    /**
     * Deletes every row with this user id. Provider exceptions reach the caller.
     */
    public void deleteUser(UserInfo user) {
        if (null == user || !isDBAvailable()) {
            return;
        }
        String where = String.format(Locale.US, "%s = %s",
                "userId", sqlValue(user.getUserId()));
        contentResolver.delete(
                getUri("UserContentProvider",
                        "User"), where, null);
    }


    /**
     * Removes every user row of the alliance, using the same filter getAllianceMembers reads with.
     */
    public void deleteAllianceMembers(String allianceId) {
        if (StringUtils.isEmpty(allianceId) || !isDBAvailable()) {
            return;
        }

        String where = String.format(Locale.US, "%s = %s",
                "allianceId", sqlValue(allianceId));
        contentResolver.delete(
                getUri("UserContentProvider",
                        "User"), where, null);
    }

    /**
     * Works like getAllChannel but runs one extra unread-count query per channel row and stores
     * that count on each ChannelInfo.
     */
    public List<ChannelInfo> queryAllChannel(String userId) {
        List<ChannelInfo> channelInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    getUri("ChannelContentProvider",
                            "Channel"), null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChannelInfo channel = new ChannelInfo(cursor);
                    int unreadMessageCount = queryUnreadMessageCount(channel, userId);
                    channel.updateUnreadMessageCount(unreadMessageCount);
                    channelInfoList.add(channel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryAllChannel err:", e);
        } finally {
            closeCursor(cursor);
        }
        return channelInfoList;
    }


    /**
     * This public overload always passes false, so messages of the seven system and group notice
     * show types are never counted.
     */
    public int queryUnreadMessageCount(ChannelInfo channel, String userId) {
        return queryUnreadMessageCount(channel, userId, false);
    }

    /**
     * NOTE.
     * don't use this method outside this class.
     */
    private int queryUnreadMessageCount(ChannelInfo channel, String userId, boolean containAllianceAd) {
        if (null == channel) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // Last read time 1000 and user u1 give (CreateTime > 1000) AND (sendUserId != 'u1')
            // AND (showType != ...). concatenateWhere wraps each part in parentheses, and an empty
            // part leaves the other unchanged.
            String where = String.format(Locale.US, "%s > %d", "CreateTime", channel.getLastReadMessageTime());
            if (!TextUtils.isEmpty(userId)) {
                where = DatabaseUtils.concatenateWhere(where, String.format(Locale.US, "%s != %s", "sendUserId", sqlValue(userId)));
            }

            where = DatabaseUtils
                    .concatenateWhere(where, getMessageShowTypeWhere(containAllianceAd));
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryUnreadMessageCount where:" + where);
            }

            cursor = contentResolver.query(
                    getUri("ChatContentProvider",
                            getChatTablePath(channel)), null, where,
                    null, null);
            // The count is the number of matching rows. It is 0 when none match or on error.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryUnreadMessageCount:", e);
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }


    /**
     * Joins seven showType exclusions with AND. With containAllianceAd true the text is empty, and
     * concatenateWhere adds no filter.
     */
    private String getMessageShowTypeWhere(boolean containAllianceAd) {
        StringBuffer buffer = new StringBuffer();
        if (!containAllianceAd) {
            buffer.append("showType != " + MessageShowType.SYSTEMTIP);
            buffer.append(" AND showType != " + MessageShowType.GROUPCREATE);
            buffer.append(" AND showType != " + MessageShowType.GROUPINVITE);
            buffer.append(" AND showType != " + MessageShowType.GROUPQUITE);
            buffer.append(" AND showType != " + MessageShowType.GROUPKICK);
            buffer.append(" AND showType != " + MessageShowType.GROUPDISBAND);
            buffer.append(" AND showType != " + MessageShowType.GROUPMODIFYNAME);
        }
        return buffer.toString();
    }
}
