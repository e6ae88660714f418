/*
 * Opens the chat SDK's SQLite database through one shared SQLiteOpenHelper whose file location
 * depends on external storage state, a feature switch and the current user id. The constructor
 * gets its name from getDBFilePath, which joins getDBDirectoryPath and getDBFileName. Both of
 * those check isSDCardWritable and the switch, so they agree on external or internal placement
 * only while those inputs stay the same between calls. onCreate builds the User and Channel tables
 * at the current schema. onUpgrade runs a chain of version-gated migration steps inside one
 * transaction, several of which find per-channel chat tables by scanning sqlite_master for names
 * starting with Chat. Most steps catch and log their own errors, so one failing step does not stop
 * the later ones.
 */
package com.lanvetor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.utils.PermissionsUtil;
import com.dalrolio.ecg.chatui.utils.UserUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import skin.support.utils.ContextUtil;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * Passed to SQLiteOpenHelper as the schema version; the framework calls onCreate for a new
     * file and onUpgrade when the stored version is lower. The dataVersion DEFAULT 29 in the
     * onCreate statements is a literal, so it does not follow this constant if the constant
     * changes.
     */
    public static final int CURRENT_DATABASE_VERSION = 29;
    /**
     * Volatile so that the double-checked lazy init in getInstance publishes the fully built
     * helper to other threads.
     */
    private static volatile DBHelper instance;
    private static final String DATABASE_NAME = "chat_service.db";
    /**
     * onUpgrade gates its steps with literal numbers equal to these values rather than with these
     * constants, so editing a value here does not move any step.
     */
    private static final int VERSION_ADD_FRAME = 19;
    private static final int VERSION_ADD_UNREAD = 20; //channel 表 增加了 unreadMessageCount 和 lastReadMessageTime
    private static final int VERSION_ADD_GAME_TYPE = 21; // Chat 表 增加了 gameExtra


    private static final int VERSION_UPDATE_GAME_TYPE = 22; // 更新历史消息的游戏类型
    private static final int VERSION_ADD_ERROE_MESSAGE_TYPE = 23;
    private static final int VERSION_UPDATE_ALLIANCE_GAME_TYPE = 24;
    private static final int VERSION_ADD_TOP_TIME = 25;
    private static final int VERSION_ADD_AT_MESSAGE = 26; // channel 表增加了 lastAtMessageTime , chat 表增加了 Mentioned 字段来标记@消息
    private static final int VERSION_ADD_NO_DISTURB = 27; //免打扰
    private static final int VERSION_ADD_MESSAGE_RECALL = 28; // 消息状态增加撤回状态
    private static final int VERSION_ADD_MEDIA = 29; // Chat 表增加了多媒体消息的存储字段

    /**
     * The first null check avoids taking the lock once the helper exists; the second stops two
     * threads that both saw null from building two helpers. Only the first caller's context is
     * used and later contexts are ignored, so the file name is fixed by the user and storage state
     * at the first call.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    public DBHelper(Context context) {
        // The name given to the framework is whatever getDBFilePath returns. It is either an
        // absolute path under external storage or, when the directory part is empty, a bare file
        // name that the framework resolves inside the app's own database directory.
        super(context, getDBFilePath(context), null, CURRENT_DATABASE_VERSION);
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"getDBFilePath:" + getDBFilePath(context));
        }
        if(SDKLog.isDebugLoggable()){
            // Debug only: calls getDBFilePath again, which can return a different name from the
            // one passed to super if the user or storage state changed in between.
            File f = ContextUtil.getAppContext().getDatabasePath(getDBFilePath(context));
            SDKLog.d(TAG,"getDatabasePath:" + f.getAbsolutePath());
        }

    }

    /**
     * Passes backup false, so the result is either the external directory plus the file name or
     * the file name alone.
     */
    public static String getDBFilePath(Context context) {
        return getDBDirectoryPath(context, false) + getDBFileName();
    }

    private static String getDBFileName() {
        // Must mirror the condition in getDBDirectoryPath. External placement uses the shared name
        // chat_service.db; otherwise each user gets their own file, e.g. user id 1001 gives
        // 1001.db, and an id rejected by UserUtil.check gives unknownUser.db. If the condition
        // holds but the external directory cannot be made, the directory part is empty and the
        // name stays chat_service.db, which lands in internal storage.
        if (isSDCardWritable() && !SwitchManager.get().isSDKVersion220Enable()) {
            return DATABASE_NAME;
        }

        String user = UserManager.getInstance().getCurrentUserId();
        if (!UserUtil.check(user)) {
            user = "unknownUser";
        }

        return user + ".db";
    }

    private static String getDBDirectoryPath(Context context, boolean backup) {
        // Example: for package p and user u the path is <external root>/data/data/p/u/database/.
        // The trailing slash lets getDBFileName be appended directly.
        if (isSDCardWritable() && !SwitchManager.get().isSDKVersion220Enable()) {

            String user = UserManager.getInstance().getCurrentUserId();
            if (!UserUtil.check(user)) {
                user = "unknownUser";
            }
            String directoryName = Environment.getExternalStorageDirectory() +
                "/data/data/" + context.getPackageName() + File.separator + user + "/database/";
            // Returned only if the directory exists or could be created; otherwise control falls
            // through to the internal cases below.
            if (prepareDirectory(directoryName)) {
                return directoryName;
            }
        }

        // The backup branch returns the databases folder beside the app's cache dir even if
        // prepareDirectory fails. Without backup, the empty string makes the caller's name a bare
        // file name.
        if (backup) {
            String directoryName = context.getCacheDir().getParentFile().getAbsolutePath() + "/databases/";
            prepareDirectory(directoryName);
            return directoryName;
        }
        return "";
    }

    /**
     * sdcard是否可用且有读写权限
     *
     * @return true表示可用，false表示不可用
     */
    private static boolean isSDCardWritable() {
        // Both checks must hold: a mounted card without the storage permission counts as not
        // writable.
        return isSDcardAvaiable() && PermissionsUtil.get().isSDCardPermissionAvaiable();
    }

    private static boolean prepareDirectory(String directoryName) {
        File dir = new File(directoryName);
        // A plain file at this path fails isDirectory, and mkdirs then returns false, so the
        // caller treats the directory as unavailable.
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }

        return dir.mkdirs();
    }

    /**
     * sdcard是否可用
     *
     * @return true表示可用，false表示不可用
     */
    private static boolean isSDcardAvaiable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only and unmounted states return false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The User and Channel schemas already contain every column the upgrade steps add to
        // Channel, so a fresh database needs no migration, and no Chat table is created here.
        // Fresh Channel tables default unreadMessageCount, lastReadMessageTime and
        // lastAtMessageTime to -1, while the upgrade steps add these columns with default 0.
        createBasicTable(db, "User",
                "CREATE TABLE IF NOT EXISTS User(dataVersion INT4 DEFAULT 29, userId TEXT PRIMARY KEY , userName TEXT , allianceId TEXT , allianceShortName TEXT , extra TEXT , allianceRank INTEGER DEFAULT -1 , serverId INTEGER DEFAULT -1 , headPicUrl TEXT , cityLevel INTEGER DEFAULT -1 , lordLevel INTEGER DEFAULT -1 , lastUpdateTime INTEGER DEFAULT 0 , userLanguage TEXT )");
        createBasicTable(db, "Channel",
                "CREATE TABLE IF NOT EXISTS Channel(dataVersion INT4 DEFAULT 29, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , roomId TEXT NOT NULL PRIMARY KEY , memberUids TEXT , ChatRoomOwner TEXT , CustomName TEXT , LatestTime INTEGER DEFAULT -1 , previousSynMaxCreateTime INTEGER DEFAULT -1 , unreadMessageCount INTEGER DEFAULT -1 , lastReadMessageTime INTEGER DEFAULT -1 , lastAtMessageTime INTEGER DEFAULT -1 , Draft TEXT , DraftTime INTEGER DEFAULT -1 , TopTime INTEGER DEFAULT 0, NoDisturb INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 1 ) ");
    }

    /**
     * 在数据库建表
     *
     * @param db             数据库实例
     * @param tableName 要创建的表的表名
     * @param createSql      建表语句
     */
    private void createBasicTable(SQLiteDatabase db, String tableName, String createSql) {
        try {
            // 如果表不存在
            if (!isTableExists(db, tableName)) {
                // Creation and provider registration happen only when the table is missing, so an
                // existing table is neither recreated nor registered again. An exception from
                // either call is swallowed, which can leave a created table unregistered.
                db.execSQL(createSql);

                // The switch keys on the literal table names that onCreate passes; any other name
                // is created but not registered.
                switch (tableName) {

                    case "Channel":
                        ChannelContentProvider.addChanneleInfo("Channel");
                        break;

                    case "User":
                        UserContentProvider.addUserTable("User");
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            // 建表失败时忽略异常
        }
    }

    /**
     * 判断某个表在某个数据库是否存在
     *
     * @param db             数据库对象
     * @param tableName 待判断的表名
     * @return true表示该表存在，false表示该表不存在
     */
    private boolean isTableExists(SQLiteDatabase db, String tableName) {
        boolean isExist = false;
        // An empty name or a null or closed database yields false without querying.
        if (StringUtils.isEmpty(tableName) || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The bound parameters match the exact table name in sqlite_master. A count above zero
            // means the table is present, and a failed query counts as absent.
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            // 查询失败时视为表不存在
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG,"onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        }

        // All steps share this one transaction, and their work commits together only when
        // setTransactionSuccessful is reached.
        db.beginTransaction();
        try {

            // Channel 表增加未读数和最后阅读时间，Chat 表改为 MD5 表名
            if (oldVersion <= 19 && newVersion >= 20) {
                // Its two Channel ALTERs sit outside its own try, so if either fails, the
                // exception reaches the catch below and none of this upgrade's work is committed.
                upgradeChannel(db);
            }

            // Chat 表增加 gameExtra
            if (oldVersion <= 20 && newVersion >= 21) {
                // Also sets gameType in the country and alliance tables, the same updates that
                // upgradeHistoryGameType repeats. Setting 1 twice leaves the same rows.
                upgradeGameType(db);
            }

            // 更新国家和同盟历史消息的游戏类型
            if (oldVersion <= 21 && newVersion >= 22) {
               upgradeHistoryGameType(db);
            }

            // 更新同盟历史消息的游戏类型
            if(oldVersion <= 22 && newVersion >= 23){
                upgradeAllianceGameType(db);
            }

            // 错误消息改造，增加错误消息类型
            if(oldVersion <= 23 && newVersion >= 24){
                addChatErrorMessageType(db);
            }

            // 频道置顶时间
            if(oldVersion <= 24 && newVersion >= 25){
                addTopTime(db);
            }
            // @消息
            if(oldVersion <= 25 && newVersion >= 26){
                addAtMessage(db);
            }
            // 免打扰
            if(oldVersion <= 26 && newVersion >= 27){
                addNoDusturb(db);
            }

            // 撤回
            if(oldVersion <= 27 && newVersion >= 28){
                addChatRecall(db);
            }

            // 多媒体消息
            if(oldVersion <= 28 && newVersion >= 29){
                addMedia(db);
            }
            // Reached only if no exception escaped the steps above. Errors inside steps are
            // already caught and logged, so partly finished steps still commit.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is logged but not rethrown, so the caller of onUpgrade sees a normal
            // return even when this transaction is not marked successful.
            SDKLog.e (TAG,"onUpgrade err:" ,e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 在Chat 表中增加了字段 errorMessageType
     */
    private void addChatErrorMessageType(SQLiteDatabase db){

        Cursor c = null;
        String tableName = null;
        try {
            // Formats to SELECT * FROM sqlite_master WHERE type = 'table' AND name LIKE 'Chat%'.
            // The doubled %% becomes a literal %, so every table whose name starts with Chat
            // matches, and SQLite's LIKE ignores ASCII case.
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master",
                    "table", "Chat");

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addChatErrorMessageType-sql:" + sql);
            }
            c = db.rawQuery(sql, null);

            while (c != null && c.moveToNext()) {
                tableName = c.getString(c.getColumnIndex("name"));

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addChatErrorMessageType-tableName:" + tableName);
                }

                // Existing rows read the default 1. An ALTER that fails, e.g. because the column
                // already exists, throws out of the loop, so later Chat tables are not altered.
                String sqlAddTable = "ALTER TABLE " + tableName + " ADD errorMessageType INTEGER DEFAULT 1";
                db.execSQL(sqlAddTable);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addChatErrorMessageType", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 在Channel表新增两个字段 unreadMessageCount 和 lastReadMessageTime，
     * 并把各 Chat 表重命名为 MD5 表名
     */
    private void upgradeChannel(SQLiteDatabase db) {
        // Existing channel rows get 0 for both new columns.
        db.execSQL("ALTER TABLE Channel ADD unreadMessageCount INTEGER DEFAULT 0"); // 新添加的字段加进去
        db.execSQL("ALTER TABLE Channel ADD lastReadMessageTime INTEGER DEFAULT 0");
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM Channel", null);
            if (c.moveToFirst()) {
                do {
                    String channelId = c.getString(c.getColumnIndex("ChannelId"));
                    int channelType = c.getInt(c.getColumnIndex("ChannelType"));
                    String roomId = c.getString(c.getColumnIndex("roomId"));

                    // The old and new chat table names are both derived from the same roomId,
                    // channelId and type. The rename happens only if the old table exists, so
                    // channels without a chat table are skipped.
                    String tableName = ChatContentProvider.getChatName(roomId, channelId, channelType);
                    String newTableName = ChatContentProvider.getChatNameMd5(roomId, channelId, channelType);

                    if (isTableExists(db, tableName)) {
                        String sql = "ALTER TABLE " + tableName + " RENAME To " + newTableName;
                        db.execSQL(sql);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 在Chat 表新增字段 gameExtra，并更新国家和同盟频道消息的游戏类型
     */
    private void upgradeGameType(SQLiteDatabase db) {
        Cursor c = null;
        String tableName = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master",
                    "table", "Chat");

            c = db.rawQuery(sql, null);
            // Adds gameExtra to every Chat-prefixed table first, so the updates below run after
            // the schema change.
            while (c != null && c.moveToNext()) {
                tableName = c.getString(c.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeGameType tableName:" + tableName);
                }
                String addGameTypeSql = "ALTER TABLE " + tableName + " ADD gameExtra TEXT";
                db.execSQL(addGameTypeSql);
            }

            {
                // 国家频道存在时才更新
                ECKChannelInfoWrapper countryChannelInfo4Upgrade = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY);
                // Skipped when the manager has no country channel or its channelInfo is null. The
                // table name uses the MD5 form that upgradeChannel renames tables to.
                if (countryChannelInfo4Upgrade != null && countryChannelInfo4Upgrade.channelInfo != null) {
                    String countryTable = ChatContentProvider.getChatNameMd5(countryChannelInfo4Upgrade.channelInfo.getRoomId(),
                            countryChannelInfo4Upgrade.channelInfo.getChannelId(),
                            countryChannelInfo4Upgrade.channelInfo.getChannelType().value());
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "upgradeGameType country tableName:" + countryTable);
                    }
                    // The condition selects rows with non-empty appExtra: a value of length 7 is
                    // updated, while NULL gives length NULL, which ifnull turns into 0, so the row
                    // is left alone; an empty string also gives 0.
                    String updateGameTypeSql = "UPDATE " + countryTable + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0";
                    db.execSQL(updateGameTypeSql);
                }

                // 同盟频道存在时才更新
                ECKChannelInfoWrapper allianceChannelInfo4Upgrade = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
                // Same pattern as the country block, applied to the alliance channel's table.
                if (allianceChannelInfo4Upgrade != null && allianceChannelInfo4Upgrade.channelInfo != null) {
                    String allianceTable = ChatContentProvider.getChatNameMd5(allianceChannelInfo4Upgrade.channelInfo.getRoomId(),
                            allianceChannelInfo4Upgrade.channelInfo.getChannelId(),
                            allianceChannelInfo4Upgrade.channelInfo.getChannelType().value());
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "upgradeGameType alliance tableName:" + allianceTable);
                    }
                    String updateGameTypeSql = "UPDATE " + allianceTable + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0";
                    db.execSQL(updateGameTypeSql);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeGameType", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 更新国家和同盟频道历史消息的游戏类型
     */
    private void upgradeHistoryGameType(SQLiteDatabase db) {
        // Runs the same two updates as upgradeGameType without the column step. An exception in
        // the country update skips the alliance update.
        try {


            // 国家频道存在时才更新
            ECKChannelInfoWrapper countryChannelInfo4Upgrade = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY);
            if (countryChannelInfo4Upgrade != null && countryChannelInfo4Upgrade.channelInfo != null) {
                String countryTable = ChatContentProvider.getChatNameMd5(countryChannelInfo4Upgrade.channelInfo.getRoomId(),
                        countryChannelInfo4Upgrade.channelInfo.getChannelId(),
                        countryChannelInfo4Upgrade.channelInfo.getChannelType().value());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeGameType country tableName:" + countryTable);
                }
                String updateGameTypeSql = "UPDATE " + countryTable + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0";
                db.execSQL(updateGameTypeSql);
            }

            // 同盟频道存在时才更新
            ECKChannelInfoWrapper allianceChannelInfo4Upgrade = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
            if (allianceChannelInfo4Upgrade != null && allianceChannelInfo4Upgrade.channelInfo != null) {
                String allianceTable = ChatContentProvider.getChatNameMd5(allianceChannelInfo4Upgrade.channelInfo.getRoomId(),
                        allianceChannelInfo4Upgrade.channelInfo.getChannelId(),
                        allianceChannelInfo4Upgrade.channelInfo.getChannelType().value());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeGameType alliance tableName:" + allianceTable);
                }
                String updateGameTypeSql = "UPDATE " + allianceTable + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0";
                db.execSQL(updateGameTypeSql);
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeGameType", e);
        }
    }

    /**
     * 更新同盟频道历史消息的游戏类型
     */
    private void upgradeAllianceGameType(SQLiteDatabase db) {
        try {
            // 同盟频道存在时才更新
            ECKChannelInfoWrapper allianceChannelInfo4Upgrade = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
            // Repeats only the alliance update. Which table it touches depends on the alliance
            // channel the manager reports at upgrade time, not on stored data.
            if (allianceChannelInfo4Upgrade != null && allianceChannelInfo4Upgrade.channelInfo != null) {
                String allianceTable = ChatContentProvider.getChatNameMd5(allianceChannelInfo4Upgrade.channelInfo.getRoomId(),
                        allianceChannelInfo4Upgrade.channelInfo.getChannelId(),
                        allianceChannelInfo4Upgrade.channelInfo.getChannelType().value());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeAllianceGameType alliance tableName:" + allianceTable);
                }
                String updateGameTypeSql = "UPDATE " + allianceTable + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0";
                db.execSQL(updateGameTypeSql);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeAllianceGameType", e);
        }
    }

    /**
     * 频道置顶加字段 TopTime
     */
    private void addTopTime(SQLiteDatabase db) {

        try {
            // A single ALTER on Channel. If it fails, e.g. because the column is already present,
            // the error is logged and onUpgrade continues.
            db.execSQL("ALTER TABLE Channel ADD TopTime INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        }
    }

    /**
     * @消息加字段：Channel 表 lastAtMessageTime，Chat 表 Mentioned
     */
    private void addAtMessage(SQLiteDatabase db) {

        Cursor c = null;
        String tableName = null;
        try {
            // Channel is altered before the Chat scan, so if this ALTER fails, Mentioned is not
            // added to any Chat table.
            db.execSQL("ALTER TABLE Channel ADD lastAtMessageTime INTEGER DEFAULT 0");

            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master",
                    "table", "Chat");

            c = db.rawQuery(sql, null);

            while (c != null && c.moveToNext()) {
                tableName = c.getString(c.getColumnIndex("name"));

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addAtMessage tableName:" + tableName);
                }
                // Existing messages get Mentioned 0, and the first failing ALTER ends the loop.
                String sqlAddTable = "ALTER TABLE " + tableName + " ADD Mentioned INTEGER DEFAULT 0 ";
                db.execSQL(sqlAddTable);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * 频道开启免打扰，加字段 NoDisturb
     */
    private void addNoDusturb(SQLiteDatabase db) {

        try {
            // Existing channels get NoDisturb 0.
            db.execSQL("ALTER TABLE Channel ADD NoDisturb INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        }
    }

    /**
     * 聊天增加撤回状态字段 Recalled
     */
    private void addChatRecall(SQLiteDatabase db) {

        Cursor c = null;
        String tableName = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master",
                    "table", "Chat");

            c = db.rawQuery(sql, null);

            while (c != null && c.moveToNext()) {
                tableName = c.getString(c.getColumnIndex("name"));

                // Existing messages get Recalled 0, and the first failing ALTER ends the loop.
                String sqlAddTable = "ALTER TABLE " + tableName + " ADD Recalled INTEGER DEFAULT 0";
                db.execSQL(sqlAddTable);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 聊天增加多媒体消息字段：
     * localFilePath, fileMd5, mediaUrl, duration, isClicked
     */
    private void addMedia(SQLiteDatabase db) {

        Cursor c = null;
        String tableName = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'",
                    "sqlite_master",
                    "table", "Chat");

            c = db.rawQuery(sql, null);

            while (c != null && c.moveToNext()) {
                tableName = c.getString(c.getColumnIndex("name"));

                // Five columns are added to each table in order. If one fails, the columns already
                // added to that table remain and the remaining tables are skipped, because this
                // step's catch lets the outer transaction commit.
                db.execSQL("ALTER TABLE " + tableName + " ADD localFilePath TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD fileMd5 TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD mediaUrl TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD duration INTEGER DEFAULT 0 ");
                String sqlAddTable = "ALTER TABLE " + tableName + " ADD isClicked INTEGER DEFAULT 0 ";
                db.execSQL(sqlAddTable);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addMedia", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

}
