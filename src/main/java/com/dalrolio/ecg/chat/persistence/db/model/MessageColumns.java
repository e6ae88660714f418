/*
 * Names the columns of the message table. The constants give single column names, and getColumns
 * builds the projection array from them plus the literal names dataVersion, ChannelType, ChannelId
 * and roomId.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * 数据库字段常量类
 *
 */
public final class MessageColumns extends BaseChatColumns {
    public static final String MENTIONED = "Mentioned";
    public static final String TRANSLATION = "Translation";
    public static final String ORIGINAL_LANGUAGE = "OriginalLanguage";
    public static final String  TRANSLATED_LANGUAGE = "TranslatedLanguage";
    public static final String SEND_USER_ID = "sendUserId"; // 发送者ID
    /**
     * The column string is spelled recieverUserId, the same as the GameMessage field; queries must
     * use this exact spelling.
     */
    public static final String RECEIVER_USER_ID = "recieverUserId"; // 接收者ID
    public static final String LOCAL_MESSAGE_UUID = "localMessageUuid";// 消息本地ID
    /**
     * The stored name is serverUUid, with that mix of cases, which differs from the constant's
     * name.
     */
    public static final String SERVER_UUID = "serverUUid";//消息服务端ID
    public static final String CREATE_TIME = "CreateTime";//消息服务器接收时间
    public static final String SEND_LOCAL_TIME = "sendLocalTime"; //消息发送本地创建时间
    public static final String MSG = "msg"; // 纯文本长文本
    public static final String SHOW_TYPE = "showType";//消息类型
    public static final String GAME_TYPE = "gameType";
    public static final String SPECIAL_SHOW_DETAIL = "specialShowDetail";//特殊消息详情
    public static final String SDK_EXTRA = "sdkExtra"; // 拓展字段
    public static final String STATUS = "Status";//消息状态
    public static final String SEND_ERROR_CODE = "sendErrorCode";//消息发送错误码
    public static final String ERROR_DESCRIPTION = "errorDescription";
    public static final String APP_EXTRA = "appExtra"; // 拓展字段
    public static final String GAME_EXTRA = "gameExtra";
    public static final String AT_UIDS = "AtUids";

    /**
     * Stored under the same spelling as GameMessage's bannedTimeStemp field.
     */
    public static final String BANNED_TIME_STEMP = "bannedTimeStemp";
    public static final String ERROR_MESSAGE_TYPE = "errorMessageType"; //错误消息类型

    public static final String LOCAL_FILE_PATH  = "localFilePath";//本地文件
    public static final String FILE_MD5 = "fileMd5";
    public static final String MEDIA_URL = "mediaUrl";//云端文件
    /**
     * The column is named duration, although the constant is MEDIA_DURATION.
     */
    public static final String MEDIA_DURATION = "duration"; // 媒体时长
    public static final String RECALLED = "Recalled";//是否撤回
    public static final String IS_CLICKED = "isClicked";



    /**
     * Returns a new array on each call; a column added as a constant above is only part of the
     * projection once it is listed here too.
     */
    public static String[] getColumns() {
        return new String[]{
                "dataVersion",
                LOCAL_MESSAGE_UUID,
                SEND_USER_ID,
                RECEIVER_USER_ID,
                "ChannelType",
                CREATE_TIME,
                SEND_LOCAL_TIME,
                "roomId",
                MSG,
                TRANSLATION,
                ORIGINAL_LANGUAGE,
                TRANSLATED_LANGUAGE,
                STATUS,
                "ChannelId",
                SHOW_TYPE,
                AT_UIDS,
                GAME_TYPE,
                SDK_EXTRA,
                SEND_ERROR_CODE,
                ERROR_DESCRIPTION,
                SPECIAL_SHOW_DETAIL,
                APP_EXTRA,
                GAME_EXTRA,
                SERVER_UUID,
                BANNED_TIME_STEMP,
                ERROR_MESSAGE_TYPE,
                MENTIONED,
                RECALLED,
                MENTIONED,
                LOCAL_FILE_PATH ,
                FILE_MD5 ,
                MEDIA_URL ,
                MEDIA_DURATION,
                IS_CLICKED
        };
    }

}
