/*
 * Constant keys, command strings and numeric codes for the chat layer, gathered in one class of
 * static finals. Several names share the same string (for example "name", "code", "channelId",
 * "serverTime", "extra" and "message" each appear under two or more constants), so editing one
 * constant does not change the others that carry the same text.
 */
package com.dalrolio.ecg.chatui.common;

public class ECKConst {
    //  URL-Prefix
    public final static String kECKParamKeyDBUriTitle   = "content://";

    /**
     * Field names for an error code and its message text.
     */
    public final static String kECKErrorCode = "errorCode";
    public final static String kECKErrorMessage = "errorMessage";

    //  User-Params
    public final static String kECKParamKeyUid = "uid";
    /**
     * Same text as kECKParamKeyGroupUserName further down, so code reading either key gets the
     * same field.
     */
    public final static String kECKParamKeyGroupName = "name";
    /**
     * Same text as kECKParamCode below.
     */
    public final static String kECKParamKeyCode = "code";
    public final static String kECKParamKeyUserisCustomHeadPic = "isCustomHeadPic";
    public final static String kECKParamKeyUserHeadBox = "headBoxImageId";
    public final static String kECKParamKeyUserMessageBubble = "messageBubbleId";

    //  Values
    public final static int kECKValueOK = 1;

    //  Commands
    public final static String kECKCommandHistoryMessageRooms   = "history.roomsv2";
    /**
     * Dotted command strings, grouped by area (history, chat, room, user); several history names
     * carry a "v2" suffix while others do not.
     */
    public final static String kECKCommandHistoryMessageSingle  = "history.users";
    public final static String kECKCommandHistoryMessageSingleRoom  = "history.roomv2";
    public final static String kECKCommandSendRoomMessage       = "chat.room";
    public final static String kECKCommandRoomJoin              = "room.join";
    public final static String kECKCommandRoomJoinMulti         = "room.joinMulti";
    public final static String kECKCommandUserSetInfo           = "user.setInfo";
    public final static String kECKCommandDeviceInfo            = "user.setDevice";
    public final static String kECKCommandUserSetDetailInfo     = "user.init";

    /**
     * Login outcome and push-message command strings.
     */
    public final static String kECKCommandLoginAnother      = "another.login";
    public final static String kECKCommandLoginFailed       = "login.failed";
    public final static String kECKCommandLoginSuccess      = "login.success";
    public final static String kECKCommandRecieveSingleMessage      = "push.chat.user";
    public final static String kECKCommandRecieveChatRoomMessage      = "push.chat.room";

    /**
     * Group and channel field names; kECKParamKeyGroupChannelId repeats the text of
     * kECKParamKeyMessageChannelId.
     */
    public final static String kECKParamKeyGroupChannelType = "channelType";
    public final static String kECKParamKeyGroupFounder = "founder";
    public final static String kECKParamKeyGroupInfo = "groupInfo";
    public final static String kECKParamKeyGroupChannelId = "channelId";
    public final static String kECKParamKeyGroupCreateTime = "createTime";
    public final static String kECKParamKeyGroupUserName = "name";
    public final static String kECKParamKeyGroupMembers = "members";
    public final static String kECKParamKeyGroupUserIds = "userIds";
    public final static String kECKParamKeyGroupHasReadTimePoint = "hasReadTimePoint";

    /**
     * Message status codes run 1 to 5 without gaps, from sending through read.
     */
    public final static int kECKMessageStatuSending     = 1;
    public final static int kECKMessageStatuSendFail    = 2;
    public final static int kECKMessageStatuSendSuccess = 3;
    public final static int kECKMessageStatuReceived    = 4;
    public final static int kECKMessageStatuReaded      = 5;

    /**
     * Numeric error codes whose constant names simply restate their values.
     */
    public final static int kECKErrorCode100001         = 100001;
    public final static int kECKErrorCode100002         = 100002;
    public final static int kECKErrorCode100003         = 100003;
    public final static int kECKErrorCode100004         = 100004;
    public final static int kECKErrorCode200001         = 200001;

    /**
     * Field names for a ban deadline.
     */
    public final static String kECKbanToTime            = "banToTime";
    public final static String kECKBanEndTime           = "banEndUnixTime";

    /**
     * Message field names; channelType, extra and serverTime here repeat strings defined elsewhere
     * in the class.
     */
    public final static String kECKParamKeyMessageChannelId     = "channelId";
    public final static String kECKParamKeyMessageChannelType   = "channelType";
    public final static String kECKParamKeyMessageExtra         = "extra";
    public final static String kECKParamKeyMessageRecieverUserId = "receiverUserId";
    public final static String kECKParamKeyMessageSendUserId    = "senderUserId";
    public final static String kECKParamKeyMessageSenderServerId= "senderServerId";
    public final static String kECKParamKeyMessageContent        = "content";
    public final static String kECKParamKeyMessageLocalUUid     = "localUUid";
    public final static String kECKParamKeyMessageSendLocalTime = "sendLocalTime";
    public final static String kECKParamKeyMessageServerTime    = "serverTime";
    public final static String kECKParamKeyMessageSenderInfo    = "senderInfo";

    /**
     * The built-in SQLite table that lists a database's schema.
     */
    public final static String kECKParamKeySqliteMaster = "sqlite_master";
    public final static String kECKParamKeyText = "Text";

    public final static String kECKParamKeyResult = "result";
    public final static String kECKParamKeyMessage = "message";

    //  Param-Keys
    public final static String kECKParamKeyCmd = "cmd";
    /**
     * General request and response envelope keys.
     */
    public final static String kECKParamKeyRequestId = "requestId";
    public final static String kECKParamKeyParams = "params";
    public final static String kECKParamKeyData = "data";
    public final static String kECKParamKeyTime = "time";
    public final static String kECKParamKeyEnd = "end";
    public final static String kECKParamKeyServerTime = "serverTime";
    public final static String kECKParamKeySendTime = "sendTime";
    public final static String kECKParamKeyMsgs = "msgs";
    public final static String kECKParamKeyType = "type";
    public final static String kECKParamKeyExtra = "extra";
    public final static String kECKParamKeyGzip = "gzip";

    public final static String kECKParamKeyContact = "contactList";
    public final static String kECKParamKeyDataVersion = "dataVersion";

    /**
     * Keys for room time points, limits and message times used in paging.
     */
    public final static String kECKRoomsTimePoint = "roomsTimePoint";
    public final static String kECKLASTMSGTIME = "lastMsgTime";
    public final static String kECKParamCode = "code";
    public final static String kECKParamRooms = "rooms";
    public final static String kECKParamLimit = "limit";
    public final static String kECKParamMessage = "message";
    public final static String kECKParamFirstMsgTime = "firstMsgTime";

    /**
     * Data version numbers for channels, users and messages, all currently 1.
     */
    public final static int kECKChannelDataVersion      = 1;
    public final static int kECKUserDataVersion         = 1;
    public final static int kECKMessageDataVersion      = 1;
}
