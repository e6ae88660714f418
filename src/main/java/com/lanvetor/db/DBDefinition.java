/*
 * Holds the SQL schema strings and name constants shared by the content providers: the Channel,
 * User and per-channel chat table definitions, the placeholder that turns the chat template into a
 * concrete table, and channel id affixes.
 */
package com.lanvetor.db;

public class DBDefinition {

    // Database table
    public static final String TABEL_CHANNEL = "Channel";
    /**
     * roomId is the primary key, so ChannelContentProvider's CONFLICT_REPLACE inserts replace a
     * row by room. The ChannelType CHECK rejects negative types, but NULL passes, because a CHECK
     * that evaluates to NULL is not a violation.
     */
    public static final String CREATE_TABEL_CHANNEL = "CREATE TABLE IF NOT EXISTS Channel("
            + "dataVersion INT4 DEFAULT 29, "
            + "ChannelType INTEGER CHECK(ChannelType >= 0) , "
            + "ChannelId TEXT , "
            + "roomId TEXT NOT NULL PRIMARY KEY , "
            + "memberUids TEXT , "
            + "ChatRoomOwner TEXT , "
            + "CustomName TEXT , "
            + "LatestTime INTEGER DEFAULT -1 , "
            + "previousSynMaxCreateTime INTEGER DEFAULT -1 , "
            + "unreadMessageCount INTEGER DEFAULT -1 , "
            + "lastReadMessageTime INTEGER DEFAULT -1 , "
            + "lastAtMessageTime INTEGER DEFAULT -1 , "
            + "Draft TEXT , "
            + "DraftTime INTEGER DEFAULT -1 , "
            + "TopTime INTEGER DEFAULT 0, "
            + "NoDisturb INTEGER DEFAULT 0, "
            + "isDeleted INTEGER DEFAULT 1 "
            + ") ";

    public static final String TABEL_CHAT = "Chat";
    /**
     * The whole token Chat_%chat_id% is replaced, so the replacement must carry the Chat_ prefix
     * itself, as getChatNameMd5 and getChatName both return it.
     */
    public static final String CHAT_TABLE_NAME_PLACEHOLDER = "Chat_%chat_id%";
    /**
     * The index names are fixed strings, not derived from the table name. SQLite index names share
     * one namespace per database, and with IF NOT EXISTS the statement does nothing once an index
     * of that name exists.
     */
    public static final String CREATE_TABLE_INDEX_CHAT_LOCAL_ID = "CREATE INDEX IF NOT EXISTS "
            + "localMessageUuid ON Chat_%chat_id% ( localMessageUuid ) ";

    public static final String CREATE_TABLE_INDEX_CHAT_MESSAGE_ID = "CREATE INDEX IF NOT EXISTS "
            + "serverUUid ON Chat_%chat_id% ( serverUUid ) ";
    /**
     * Chat tables have no primary key, so each plain insert adds a row. The CHECK constraints on
     * ChannelType, showType and sendErrorCode reject negative values.
     */
    public static final String CREATE_TABLE_CHAT = "CREATE TABLE IF NOT EXISTS Chat_%chat_id%("
            + "dataVersion INT4 DEFAULT 29, "
            + "localMessageUuid TEXT , "
            + "sendUserId TEXT , "
            + "recieverUserId TEXT , "
            + "ChannelType INTEGER CHECK(ChannelType >= 0 ) , "
            + "CreateTime INTEGER DEFAULT 0 , "
            + "sendLocalTime INTEGER DEFAULT 0 , "
            + "roomId TEXT , "
            + "msg TEXT , "
            + "Translation TEXT , "
            + "OriginalLanguage TEXT , "
            + "TranslatedLanguage TEXT , "
            + "Status INTEGER DEFAULT -1 , "
            + "ChannelId TEXT , "
            + "showType INTEGER CHECK(showType >= 0 ) , "
            + "AtUids TEXT , "
            + "gameType INTEGER , "
            + "sdkExtra TEXT , "
            + "sendErrorCode INTEGER CHECK(sendErrorCode >= 0 ) , "
            + "errorDescription TEXT , "
            + "specialShowDetail TEXT , "
            + "appExtra TEXT , "
            + "gameExtra TEXT , "
            + "serverUUid TEXT , "
            + "Mentioned INTEGER DEFAULT 0 , "
            + "localFilePath TEXT ,"
            + "fileMd5 TEXT ,"
            + "mediaUrl TEXT ,"
            + "duration INTEGER DEFAULT 0 ,"
            + "isClicked INTEGER DEFAULT 0 ,"
            + "Recalled INTEGER DEFAULT 0 , "
            + getColumnString();
    /**
     * Supplies the last two columns and the closing parenthesis of CREATE_TABLE_CHAT, so a column
     * added here must go before the ')'. It reads no static field, so calling it from the field
     * initialiser above works regardless of declaration order.
     */
    private static String getColumnString() {
        return "bannedTimeStemp INTEGER DEFAULT 0 , "
                + "errorMessageType INTEGER DEFAULT 1 )";
    }

    public static final String TABEL_USER = "User";
    /**
     * userId is the primary key, and UserContentProvider's CONFLICT_REPLACE inserts replace rows
     * by it.
     */
    public static final String CREATE_TABEL_USER = "CREATE TABLE IF NOT EXISTS User("
            + "dataVersion INT4 DEFAULT 29, "
            + "userId TEXT PRIMARY KEY , "
            + "userName TEXT , "
            + "allianceId TEXT , "
            + "allianceShortName TEXT , "
            + "extra TEXT , "
            + "allianceRank INTEGER DEFAULT -1 , "
            + "serverId INTEGER DEFAULT -1 , "
            + "headPicUrl TEXT , "
            + "cityLevel INTEGER DEFAULT -1 , "
            + "lordLevel INTEGER DEFAULT -1 , "
            + "lastUpdateTime INTEGER DEFAULT 0 , "
            + "userLanguage TEXT "
            + ")";


    /**
     * These are channel id affixes: all are suffixes except CHANNEL_ID_PREFIX_STANDALONG, and
     * CHANNEL_ID_POSTFIX_USER is empty.
     */
    public static final String CHANNEL_ID_POSTFIX_COUNTRY = "@country";
    public static final String CHANNEL_ID_POSTFIX_COUNTRY_SYS = "@country_sys";
    public static final String CHANNEL_ID_POSTFIX_ALLIANCE = "@alliance";
    public static final String CHANNEL_ID_POSTFIX_ALLIANCE_SYS = "@alliance_sys";
    public static final String CHANNEL_ID_POSTFIX_BATTLE = "@battle";
    public static final String CHANNEL_ID_POSTFIX_USER = "";
    public static final String CHANNEL_ID_POSTFIX_DRIFTING_BOTTLE = "@driftingbottle";
    public static final String CHANNEL_ID_POSTFIX_NEARBY = "@nearby";
    public static final String CHANNEL_ID_POSTFIX_OFFICIAL = "@official";
    public static final String CHANNEL_ID_POSTFIX_CHATROOM = "@chatroom";
    public static final String CHANNEL_ID_POSTFIX_RANDOM_CHATROOM = "@randomchatroom";
    public static final String CHANNEL_ID_POSTFIX_MOD = "@mod";
    public static final String CHANNEL_ID_POSTFIX_CROSS_SERVICE_CHAT = "@crossservicechat";
    public static final String CHANNEL_ID_PREFIX_STANDALONG = "standalone@";
}
