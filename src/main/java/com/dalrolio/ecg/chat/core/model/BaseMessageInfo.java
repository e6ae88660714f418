/*
 * Holds the data for one chat message: the channel, the sender and receiver ids, the local and
 * server message ids, the local and server times, the content and the extra data. The annotated
 * fields are the ones Gson handles when it is set to skip fields without @Expose, so dataVersion
 * and gameExtra never reach or come from JSON that way. The full constructor sets the core fields.
 * The copy constructor reuses the full constructor. The getters and setters read and replace
 * single fields with no checks.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BaseMessageInfo {

    @Expose
    protected String channelId = "";


    /**
     * The JSON key is "localUUid", not the field name, so renaming the field leaves the wire
     * format unchanged, but changing the annotation breaks parsing of existing data.
     */
    @Expose
    @SerializedName(value = "localUUid")
    protected String localUUID = "";

    @Expose
    protected String senderUserId = "";

    @Expose
    protected String receiverUserId = "";
    @Expose
    protected long sendLocalTime = 0;
    @Expose
    protected long serverTime = 0L;

    @Expose
    protected String content = "";
    @Expose
    protected int gameType = 0;
    @Expose
    protected int showType = 0;

    protected int dataVersion;

    @Expose
    protected int channelType;

    /**
     * This field is read and written under "serverUUid". Unlike localUUID it has no "" default, so
     * it stays null until set.
     */
    @Expose
    @SerializedName(value = "serverUUid")
    protected String serverUUID;

    @Expose
    protected int senderServerId;





    /**
     * This field travels under the JSON key "extra". The getter and setter use the appExtra name.
     */
    @Expose
    @SerializedName("extra")
    protected MessageInfoExtra appExtra;



    /**
     * No setter exists here, so only Gson or a subclass can fill this field. It is an org.json
     * object, not a Gson type.
     */
    @Expose
    protected JSONObject sdkExtra;

    protected JSONObject gameExtra;



    /**
     * The sender's profile is taken from incoming JSON but left out when this object is
     * serialized.
     */
    @Expose(serialize = false, deserialize = true)
    protected UserInfo senderInfo;


    /**
     * Gson uses a no-arg constructor when one exists, so the "" and zero initializers above apply
     * to any field that the JSON omits.
     */
    public BaseMessageInfo() {

    }

    /**
     * localMessageID and serverMessageID fill localUUID and serverUUID. A null String argument
     * replaces the "" default with null.
     */
    public BaseMessageInfo(int dataVersion, String channelId, int channelType
                        , String localMessageID, String serverMessageID
                        , String senderUserId, String receiverUserId, int senderServerId
                        , long sendLocalTime, long serverTime, String content
                        , int gameType, int showType, UserInfo senderInfo) {
        this.dataVersion = dataVersion;
        this.channelId = channelId;
        this.channelType = channelType;
        this.localUUID = localMessageID;
        this.serverUUID = serverMessageID;
        this.senderUserId = senderUserId;
        this.receiverUserId = receiverUserId;
        this.senderServerId = senderServerId;
        this.sendLocalTime = sendLocalTime;
        this.serverTime = serverTime;
        this.content = content;
        this.gameType = gameType;
        this.showType = showType;
        this.senderInfo = senderInfo;
    }

    /**
     * This copies the fourteen values that the full constructor takes. appExtra, sdkExtra and
     * gameExtra are not copied and stay null. senderInfo is the same object as in other, not a
     * copy. A null other throws NullPointerException.
     */
    public BaseMessageInfo(BaseMessageInfo other) {
        this(other.dataVersion, other.channelId, other.channelType
                , other.localUUID, other.serverUUID
                , other.senderUserId, other.receiverUserId, other.senderServerId
                , other.sendLocalTime, other.serverTime, other.content
                , other.gameType, other.showType, other.senderInfo);
    }



    public int getDataVersion() {
        return dataVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getLocalUUID() {
        return localUUID;
    }

    public String getServerUUID() {
        return serverUUID;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public int getSenderServerId() {
        return senderServerId;
    }

    public long getSendLocalTime() {
        return sendLocalTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getContent() {
        return content;
    }

    public int getGameType() {
        return gameType;
    }

    public JSONObject getSdkExtra() {
        return sdkExtra;
    }

    public MessageInfoExtra getAppExtra() {
        return appExtra;
    }

    public JSONObject getGameExtra() {
        return gameExtra;
    }

    public UserInfo getSenderInfo() {
        return senderInfo;
    }

    //<editor-fold desc="setter">
    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setLocalUUID(String localUUID) {
        this.localUUID = localUUID;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public void setSenderServerId(int senderServerId) {
        this.senderServerId = senderServerId;
    }

    public void setSendLocalTime(long sendLocalTime) {
        this.sendLocalTime = sendLocalTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setAppExtra(MessageInfoExtra appExtra) {
        this.appExtra = appExtra;
    }

    public void setGameExtra(JSONObject gameExtra) {
        this.gameExtra = gameExtra;
    }

    public void setServerUUID(String serverUUID) {
        this.serverUUID = serverUUID;
    }

    public void setSenderInfo(UserInfo senderInfo) {
        this.senderInfo = senderInfo;
    }



    //</editor-fold>

}
