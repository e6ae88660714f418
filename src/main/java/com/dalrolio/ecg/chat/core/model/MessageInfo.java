/*
 * Holds one chat message together with the local state the chat layer keeps beside the fields from
 * BaseMessageInfo: delivery status, translation, mentions, send errors, ban time, recall flag and
 * media file data. A row is read back through the Cursor constructor and written through
 * getContentValues, which use the same column names so a message round-trips through the database.
 * After a send, updateAfterSendSuccess folds the server reply into the server time, server id,
 * status and error fields. isSameMessage and the two comparators then let callers match messages
 * by server or local id and order them by server time.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.google.gson.annotations.Expose;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public final class MessageInfo extends BaseMessageInfo {
    /**
     * Fields marked with Expose set to false both ways are skipped by a Gson instance that honors
     * Expose, so JSON built that way carries none of this local state; recalled and the media
     * fields further down have no such mark.
     */
    @Expose(serialize = false, deserialize = false)
    private String roomId = "";
    @Expose(serialize = false, deserialize = false)
    private MessageStatus status = MessageStatus.DEFAULT;

    @Expose(serialize = false, deserialize = false)
    private String specialShowDetail = "";
    @Expose(serialize = false, deserialize = false)
    private String originalMessage;
    @Expose(serialize = false, deserialize = false)
    private String translatedMessage = "";

    @Expose(serialize = false, deserialize = false)
    private String originalLanguage = "";
    @Expose(serialize = false, deserialize = false)
    private String translatedLanguage = "";
    @Expose(serialize = false, deserialize = false)
    private String atUids = "";

    /**
     * End of a send ban as taken from banEndUnixTime in a send reply; it is reported through
     * getBannedTime and stored in its own column.
     */
    @Expose(serialize = false, deserialize = false)
    private long bannedTimeStemp = 0;
    //发送的错误码
    @Expose(deserialize = false, serialize = false)
    public int sendErrorCode = 0;
    //发送失败的描述
    @Expose(deserialize = false, serialize = false)
    public String errorDescription = "";
    //发送错误信息提示类型
    @Expose(deserialize = false, serialize = false)
    public int errorMessageType = 1;
    //是否提到提示类型，0 表示未提到，1表示提到所有人，2表示提到你
    @Expose(deserialize = false, serialize = false)
    public int mentioned;
    /**
     * Recall flag kept as an int and stored in the Recalled column; it takes part in equals and
     * toString.
     */
    public int recalled = 0;

    /**
     * Media fields for file-based messages, each stored in a column of the same name; isClicked is
     * written as 1 or 0 and read back as true only for 1.
     */
    public String localFilePath = "";
    public String fileMd5 = "";
    public String mediaUrl = "";
    public int duration;
    public boolean isClicked = false;

    /**
     * Upload progress and the listener below live only in memory: neither is written by
     * getContentValues nor compared in equals, so both are lost when a message is reloaded from a
     * Cursor.
     */
    private long currentPicUploadProgress;

    private static final String TAG = "MessageInfo";

    private FileTransferListener uploadListener;

    /**
     * Orders by serverTime ascending with nulls first. Example: times 100 and 200 give -1, so 100
     * comes first; a null left against any non-null right also gives -1.
     */
    public final static Comparator<MessageInfo> ASC_COMPARATOR = new Comparator<MessageInfo>() {

        @Override
        public int compare(MessageInfo left, MessageInfo right) {
            if (left == null) {
                if (right == null) {
                    return 0;
                } else {
                    return -1;
                }
            }

            if (right == null) {
                return 1;
            }

            return Long.valueOf(left.serverTime).compareTo(Long.valueOf(right.serverTime));
        }
    };
    /**
     * Compares right to left, so serverTime sorts descending: times 100 and 200 give 1 and 200
     * comes first. Nulls are handled as in ASC_COMPARATOR, so they still sort to the front rather
     * than the back.
     */
    public final static Comparator<MessageInfo> DES_COMPARATOR = new Comparator<MessageInfo>() {
        @Override
        public int compare(MessageInfo left, MessageInfo right) {
            if (left == null) {
                if (right == null) {
                    return 0;
                } else {
                    return -1;
                }
            }

            if (right == null) {
                return 1;
            }

            return Long.valueOf(right.serverTime).compareTo(left.serverTime);
        }
    };

    public MessageInfo() {
    }

    /**
     * Passes the shared fields to BaseMessageInfo, then sets the local status, mention value and
     * both extras, which the base constructor does not receive here.
     */
    public MessageInfo(int dataVersion, String localUUID, int channelType, String channelId, String serverUUID, String senderUserId,
                       String receiverUserId, int showType, long createTime, long sendTime, String msg, int gameType, int status,
                       MessageStatus messageStatus, int mentionStatus, MessageInfoExtra appExtra, JSONObject gameExtra, UserInfo userInfo) {
        super(dataVersion, localUUID, channelType, channelId, serverUUID, senderUserId, receiverUserId,
                showType, createTime, sendTime, msg, gameType, status, userInfo);
        this.status = messageStatus;
        this.mentioned = mentionStatus;
        this.appExtra = appExtra;
        this.gameExtra = gameExtra;
    }

    /**
     * Builds from an existing base message plus the same four local values; roomId, the
     * translation fields, the error fields and the media fields keep their initializer defaults.
     */
    public MessageInfo(BaseMessageInfo baseMessageInfo, MessageStatus messageStatus, int mentionStatus, MessageInfoExtra appExtra, JSONObject gameExtra) {
        super(baseMessageInfo);
        this.status = messageStatus;
        this.mentioned = mentionStatus;
        this.appExtra = appExtra;
        this.gameExtra = gameExtra;
    }

    /**
     * Reads one database row by column name. The outer catch means a failure on any column stops
     * loading at that point and leaves every later field at its initializer value, logged only
     * when debug logging is on, so the order of these reads decides which fields survive a bad
     * row. Each column name must match the one written in getContentValues exactly as spelled,
     * recieverUserId included.
     */
    public MessageInfo(Cursor cur) {
        try {
            dataVersion = cur.getInt(cur.getColumnIndex("dataVersion"));
            localUUID = cur.getString(cur.getColumnIndex("localMessageUuid"));
            roomId = cur.getString(cur.getColumnIndex("roomId"));
            channelId = cur.getString(cur.getColumnIndex("ChannelId"));
            serverTime = cur.getLong(cur.getColumnIndex("CreateTime"));
            sendLocalTime = cur.getLong(cur.getColumnIndex("sendLocalTime"));
            senderUserId = cur.getString(cur.getColumnIndex("sendUserId"));
            channelType = cur.getInt(cur.getColumnIndex("ChannelType"));
            content = cur.getString(cur.getColumnIndex("msg"));
            translatedMessage = cur.getString(cur.getColumnIndex("Translation"));
            originalLanguage = cur.getString(cur.getColumnIndex("OriginalLanguage"));
            translatedLanguage = cur.getString(cur.getColumnIndex("TranslatedLanguage"));
            status = MessageStatus.fromInt(cur.getInt(cur.getColumnIndex("Status")));
            receiverUserId = cur.getString(cur.getColumnIndex("recieverUserId"));
            showType = cur.getInt(cur.getColumnIndex("showType"));
            gameType = cur.getInt(cur.getColumnIndex("gameType"));
            atUids = cur.getString(cur.getColumnIndex("AtUids"));
            sendErrorCode = cur.getInt(cur.getColumnIndex("sendErrorCode"));
            errorDescription = cur.getString(cur.getColumnIndex("errorDescription"));
            specialShowDetail = cur.getString(cur.getColumnIndex("specialShowDetail"));

            appExtra = JSONHelper.fromJson(cur.getString(cur.getColumnIndex("appExtra")), MessageInfoExtra.class);
            // Each JSON column gets its own try block, so a malformed value leaves that extra null
            // while the rest of the row still loads. An empty string, which getContentValues
            // writes for a null extra, is skipped the same way.
            String sdkExtraStr = cur.getString(cur.getColumnIndex("sdkExtra"));
            if (!TextUtils.isEmpty(sdkExtraStr)) {
                try {
                    sdkExtra = new JSONObject(sdkExtraStr);
                } catch (Exception exception) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "SdkExtra to json err:" + exception);
                    }
                }
            }
            String gameExtraStr = cur.getString(cur.getColumnIndex("gameExtra"));
            if (!TextUtils.isEmpty(gameExtraStr)) {
                try {
                    gameExtra = new JSONObject(gameExtraStr);
                } catch (Exception exception) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "GameExtra to json err:" + exception);
                    }
                }
            }
            bannedTimeStemp = cur.getLong(cur.getColumnIndex("bannedTimeStemp"));
            serverUUID = cur.getString(cur.getColumnIndex("serverUUid"));
            errorMessageType = cur.getInt(cur.getColumnIndex("errorMessageType"));
            mentioned = cur.getInt(cur.getColumnIndex("Mentioned"));

            localFilePath = cur.getString(cur.getColumnIndex("localFilePath"));
            fileMd5 = cur.getString(cur.getColumnIndex("fileMd5"));
            mediaUrl = cur.getString(cur.getColumnIndex("mediaUrl"));
            duration = cur.getInt(cur.getColumnIndex("duration"));
            isClicked = cur.getInt(cur.getColumnIndex("isClicked")) == 1;

            recalled = cur.getInt(cur.getColumnIndex("Recalled"));
        } catch (Exception exception) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ECKMessageInfo-e:" + exception);
            }
        }
    }

    /**
     * Builds the row for this message with the column names the Cursor constructor reads.
     * dataVersion is always written as the constant 29, not this object's field. A null sdkExtra
     * or gameExtra becomes an empty string, which reads back as null. originalMessage, upload
     * progress and the upload listener are not stored.
     */
    public ContentValues getContentValues() {
        ContentValues newValues = new ContentValues();

        newValues.put("dataVersion", 29);
        newValues.put("localMessageUuid", localUUID);
        newValues.put("sendUserId", senderUserId);
        newValues.put("recieverUserId", receiverUserId);
        newValues.put("CreateTime", serverTime);
        newValues.put("sendLocalTime", sendLocalTime);
        newValues.put("roomId", roomId);
        newValues.put("ChannelType", channelType);
        newValues.put("msg", content);
        newValues.put("Translation", translatedMessage);
        newValues.put("OriginalLanguage", originalLanguage);
        newValues.put("TranslatedLanguage", translatedLanguage);
        newValues.put("Status", status.value());

        newValues.put("ChannelId", channelId);
        newValues.put("showType", showType);
        newValues.put("AtUids", atUids);
        newValues.put("gameType", gameType);
        newValues.put("sdkExtra", sdkExtra == null ? "" : sdkExtra.toString());
        newValues.put("sendErrorCode", sendErrorCode);
        newValues.put("errorDescription", errorDescription);
        newValues.put("specialShowDetail", specialShowDetail);

        newValues.put("appExtra", JSONHelper.toJson(appExtra));
        newValues.put("gameExtra", gameExtra == null ? "" : gameExtra.toString());
        newValues.put("bannedTimeStemp", bannedTimeStemp);
        newValues.put("serverUUid", serverUUID);
        newValues.put("errorMessageType", errorMessageType);
        newValues.put("Mentioned", mentioned);

        newValues.put("Recalled", recalled);
        newValues.put("localFilePath", localFilePath);
        newValues.put("fileMd5", fileMd5);
        newValues.put("mediaUrl", mediaUrl);
        newValues.put("duration", duration);
        newValues.put("isClicked", isClicked ? 1 : 0);
        return newValues;
    }

    /**
     * Assigns a random UUID only when localUUID is null or empty, so calling this again keeps the
     * first id. isSameMessage falls back to this id while no server id exists.
     */
    public void addLocalMessageUuid() {
        if (TextUtils.isEmpty(localUUID)) {
            UUID uuid = UUID.randomUUID();
            localUUID = uuid.toString();
        }
    }

    /**
     * Applies a send reply made of a cmd string plus a result map; a null map, an empty cmd or a
     * missing result returns without touching any field.
     */
    public void updateAfterSendSuccess(Map<String, Object> returnMap) {
        if (returnMap == null) {
            return;
        }
        String cmd = ECKSafe.stringForMapKey(returnMap, "cmd");
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        Map<String, Object> result = (Map<String, Object>) returnMap.get("result");
        if (result == null) {
            return;
        }
        // Replies to cmd chat.user carry the server time under time, while every other command
        // carries it under serverTime.
        if (cmd.equals("chat.user")) {
            //私聊
            serverTime = ECKSafe.longForMapKey(result, "time");
        } else {
            serverTime = ECKSafe.longForMapKey(result, "serverTime");
        }
        serverUUID = ECKSafe.stringForMapKey(result, "serverUUid");
        // Status is set to success first and flipped to SEND_FAIL only by a non-empty
        // errorMessage; an errorCode alone is recorded but leaves the status at success. Example:
        // a result with errorCode 5 and an empty errorMessage gives SEND_SUCCESS with
        // sendErrorCode 5, while any text in errorMessage gives SEND_FAIL. Keys absent from the
        // result leave their fields as they were.
        status = MessageStatus.SEND_SUCCESS;
        if (result.containsKey("errorCode")) {
            sendErrorCode = ECKSafe.intForMapKey(result, "errorCode");
        }
        if (result.containsKey("errorMessage")) {
            errorDescription = ECKSafe.stringForMapKey(result, "errorMessage");
            if (!TextUtils.isEmpty(errorDescription)) {
                status = MessageStatus.SEND_FAIL;
            }
        }
        if (result.containsKey("errorMessageType")) {
            errorMessageType = ECKSafe.intForMapKey(result, "errorMessageType");
        }
        if (result.containsKey("banEndUnixTime")) {
            bannedTimeStemp = ECKSafe.longForMapKey(result, "banEndUnixTime");
        }
    }

    /**
     * Matches on serverUUID when this message has one, otherwise on localUUID; with both empty it
     * returns false even for the same object. Only this message's ids decide which key is used: if
     * this one has a serverUUID and the other has none, the result is false even when their local
     * ids match.
     */
    public boolean isSameMessage(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(serverUUID)) {
            if (TextUtils.isEmpty(localUUID)) {
                return false;
            }
            return localUUID.equals(messageInfo.localUUID);
        }
        return serverUUID.equals(messageInfo.serverUUID);
    }

    /**
     * Falls back to content when no original text was set. originalMessage is not persisted, so a
     * message loaded from a Cursor returns content here until setOriginalMessage is called.
     */
    public String getOriginalMessage() {
        if (TextUtils.isEmpty(originalMessage)) {
            return content;
        }
        return originalMessage;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }

    /**
     * Returns false and stores nothing while the auto-translate switch is off. Otherwise each
     * argument is applied only when it is non-empty and differs from the stored value; the source
     * language is compared through TranslateHelper.isSameLang and the others with equals. The
     * result tells the caller whether anything changed. Example: an empty source language, the
     * already stored target language and new text give true, and only translatedMessage changes.
     * On an exception it logs and returns false, but fields already assigned stay changed.
     */
    public boolean setTranslate(String formLan, String toLan, String content) {
        try {
            if (!SwitchManager.get().isAutoTranslateEnable()) {
                return false;
            }
            boolean isChanged = false;
            if (!TextUtils.isEmpty(formLan) && !TranslateHelper.isSameLang(formLan, originalLanguage)) {
                originalLanguage = formLan;
                isChanged = true;
            }

            if (!TextUtils.isEmpty(toLan) && !toLan.equals(translatedLanguage)) {
                translatedLanguage = toLan;
                isChanged = true;
            }

            if (!TextUtils.isEmpty(content) && !content.equals(translatedMessage)) {
                translatedMessage = content;
                isChanged = true;
            }
            return isChanged;
        } catch (Exception e) {
            SDKLog.e(TAG, "setTranslate err:", e);
            return false;
        }
    }

    public boolean isSystemMessage() {
        return MessageShowType.isSystemMessage(showType);
    }

    public String getRoomId() {
        return roomId;
    }

    public MessageStatus getStatus() {
        return status;
    }

    /**
     * Converts the stored int on each call; the int-to-enum mapping lives in the fromInt methods
     * of ChannelType and MessageShowType.
     */
    public ChannelType getChannelType() {
        return ChannelType.fromInt(channelType);
    }

    public MessageShowType getShowType() {
        return MessageShowType.fromInt(showType);
    }

    public String getSpecialShowDetail() {
        return specialShowDetail;
    }

    @Override
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setStatus(MessageStatus messageStatus) {
        status = messageStatus;
    }

    public int getRecalled() {
        return recalled;
    }

    public void setRecalled(int recalled) {
        this.recalled = recalled;
    }

    @Override
    public void setAppExtra(MessageInfoExtra appExtra) {
        this.appExtra = appExtra;
    }

    /**
     * Returns the ban end taken from a send reply or a stored row, or 0 if neither set it.
     */
    public long getBannedTime() {
        return this.bannedTimeStemp;
    }

    /**
     * Compares the persisted fields one by one, so two copies of one message stop being equal once
     * any of them changes, such as status after updateAfterSendSuccess; isSameMessage is the
     * method that matches by id. Upload progress, the listener and originalMessage are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MessageInfo messageInfo = (MessageInfo) o;
        return dataVersion == messageInfo.dataVersion &&
                Objects.equals(sendLocalTime, messageInfo.sendLocalTime) &&
                serverTime == messageInfo.serverTime &&
                gameType == messageInfo.gameType &&
                sendErrorCode == messageInfo.sendErrorCode &&
                errorMessageType == messageInfo.errorMessageType &&
                bannedTimeStemp == messageInfo.bannedTimeStemp &&
                StringUtils.equals(roomId, messageInfo.roomId) &&
                StringUtils.equals(channelId, messageInfo.channelId) &&
                channelType == messageInfo.channelType &&
                StringUtils.equals(localUUID, messageInfo.localUUID) &&
                StringUtils.equals(serverUUID, messageInfo.serverUUID) &&
                StringUtils.equals(senderUserId, messageInfo.senderUserId) &&
                StringUtils.equals(receiverUserId, messageInfo.receiverUserId) &&
                showType == messageInfo.showType &&
                status == messageInfo.status &&
                StringUtils.equals(content, messageInfo.content) &&
                Objects.equals(sdkExtra, messageInfo.sdkExtra) &&
                StringUtils.equals(errorDescription, messageInfo.errorDescription) &&
                StringUtils.equals(specialShowDetail, messageInfo.specialShowDetail) &&
                Objects.equals(appExtra, messageInfo.appExtra) &&
                Objects.equals(gameExtra, messageInfo.gameExtra) &&
                StringUtils.equals(translatedMessage, messageInfo.translatedMessage) &&
                StringUtils.equals(originalLanguage, messageInfo.originalLanguage) &&
                StringUtils.equals(translatedLanguage, messageInfo.translatedLanguage) &&
                StringUtils.equals(atUids, messageInfo.atUids) &&
                mentioned == messageInfo.mentioned &&
                recalled == messageInfo.recalled &&
                StringUtils.equals(localFilePath, messageInfo.localFilePath) &&
                StringUtils.equals(fileMd5, messageInfo.fileMd5) &&
                StringUtils.equals(mediaUrl, messageInfo.mediaUrl) &&
                duration == messageInfo.duration &&
                isClicked == messageInfo.isClicked;
    }

    /**
     * Kept only in memory; getUploadListener returns the same reference that was set here.
     */
    public void setPictureUploadListener(FileTransferListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public FileTransferListener getUploadListener() {
        return uploadListener;
    }

    /**
     * Lists the same fields as equals except the media fields and isClicked.
     */
    @Override
    public String toString() {
        return "ECKMessageInfo{" +
                "dataVersion=" + dataVersion +
                ", roomId='" + roomId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                ", localUUID='" + localUUID + '\'' +
                ", serverUUID='" + serverUUID + '\'' +
                ", serverTime=" + serverTime +
                ", senderUserId='" + senderUserId + '\'' +
                ", receiverUserId='" + receiverUserId + '\'' +
                ", sendLocalTime=" + sendLocalTime +
                ", showType=" + showType +
                ", gameType=" + gameType +
                ", status=" + status +
                ", content='" + content + '\'' +
                ", sdkExtra='" + sdkExtra + '\'' +
                ", sendErrorCode=" + sendErrorCode +
                ", errorDescription='" + errorDescription + '\'' +
                ", specialShowDetail='" + specialShowDetail + '\'' +
                ", appExtra='" + appExtra + '\'' +
                ", gameExtra='" + gameExtra + '\'' +
                ", translatedMessage='" + translatedMessage + '\'' +
                ", originalLanguage='" + originalLanguage + '\'' +
                ", translatedLanguage='" + translatedLanguage + '\'' +
                ", atUids='" + atUids + '\'' +
                ", bannedTimeStemp=" + bannedTimeStemp +
                ", mentioned=" + mentioned +
                ", recalled=" + recalled +
                '}';
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAtUids() {
        return atUids;
    }

    public void setAtUids(String atUids) {
        this.atUids = atUids;
    }

    public void setSpecialShowDetail(String specialShowDetail) {
        this.specialShowDetail = specialShowDetail;
    }

    public void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public String getTranslatedLanguage() {
        return translatedLanguage;
    }

    public void setTranslatedLanguage(String translatedLanguage) {
        this.translatedLanguage = translatedLanguage;
    }

    /**
     * These match the ints that MentionType.fromInt maps to ALL and ME, so the mentioned field can
     * be passed straight to it.
     */
    public static final int MENTION_ALL = 1;
    public static final int MENTION_ME = 2;

    public static final int SEND_UNSAFE_PICTURE = 1000000;

    public long getCurrentPicUploadProgress() {
        return currentPicUploadProgress;
    }

    public void setCurrentPicUploadProgress(long currentPicUploadProgress) {
        this.currentPicUploadProgress = currentPicUploadProgress;
    }
}
