/*
 * Names the columns of the channel table. The constants give single column names, and getColumns
 * lists the full projection, in which dataVersion, ChannelType, ChannelId and roomId appear as
 * literal strings rather than as constants from this class.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * 数据库字段常量类
 *
 */
public final class ChannelColumns extends BaseChatColumns {

    public static final String CHAT_ROOM_OWNER = "ChatRoomOwner";
    public static final String CUSTOM_NAME = "CustomName";
    public static final String LATEST_TIME = "LatestTime";
    public static final String DRAFT = "Draft";
    public static final String DRAFT_TIME = "DraftTime";
    public static final String IS_DELETED = "isDeleted";
    public static final String TOP_TIME = "TopTime";
    public static final String NO_DISTURB = "NoDisturb";
    public static final String MEMBER_UIDS = "memberUids";
    public static final String PREVIOUS_SYN_MAX_CREATE_TIME = "previousSynMaxCreateTime";

    /**
     * 用户最后阅读消息的时间
     */
    public static final String LAST_READ_MESSAGE_TIME = "lastReadMessageTime";

    /**
     * 未读消息个数
     */
    public static final String UNREAD_MESSAGE_COUNT = "unreadMessageCount";

    public static final String LAST_AT_MESSAGE_TIME = "lastAtMessageTime";

    /**
     * Returns a new array of 17 names on each call, so a caller may change its copy without
     * affecting others; the names appear in the order listed here.
     */
    public static String[] getColumns() {
        return new String[]{
                "dataVersion",
                "ChannelType",
                "ChannelId",
                "roomId",
                MEMBER_UIDS,
                CHAT_ROOM_OWNER,
                CUSTOM_NAME,
                LATEST_TIME,
                PREVIOUS_SYN_MAX_CREATE_TIME,
                UNREAD_MESSAGE_COUNT, LAST_READ_MESSAGE_TIME,LAST_AT_MESSAGE_TIME, DRAFT,DRAFT_TIME, IS_DELETED,TOP_TIME, NO_DISTURB};
    }

}
