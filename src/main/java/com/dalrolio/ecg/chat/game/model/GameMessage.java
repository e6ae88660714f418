/*
 * Flattens a MessageInfo into a public-field object for JSON export to the game side. The
 * constructor copies the message fields and then looks up the sender in UserManager to fill the
 * name, head URL and alliance alias. wrap then replaces the raw content with text from
 * MessageHelper, run through EmojiManager, and wrapJSON serializes the result with JSONHelper.
 * Content set by the constructor alone skips the emoji conversion, so exported messages should be
 * built through wrap or wrapJSON.
 */
package com.dalrolio.ecg.chat.game.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

public class GameMessage {
    public String                   roomId                      = "";
    public String                   channelId                   = "";
    public ChannelType              channelType                 ;
    public String                   messageUuid                 = "";
    public long                     serverTime                  = 0L;
    public String                   sendUserId                  = "";
    /**
     * Stays null when the sender id is empty or UserManager returns no user, unlike most fields
     * here, which start as empty strings.
     */
    public String                   sendUserName;
    public String                   recieverUserId              = "";
    public long                     sendLocalTime               = 0L;
    public MessageShowType          showType                    = MessageShowType.DEFAULT;
    public int                      gameType                    = 0;
    public MessageStatus            messageStatu                = MessageStatus.DEFAULT;
    /**
     * Private so that later writes go through setMessageContent; the constructor still assigns the
     * raw content, which wrap then overwrites.
     */
    private String                  messageContent              = "";
    public  String                  sendUserHeadUrl;
    public String                   sdkExtra                    = "";
    public String localMessageUuid;
    public int                      sendErrorCode               = 0;
    public String                   errorDescription            = "";
    public String                   specialShowDetail           = "";
    public String                   appExtra                    = "";
    public String                   translatedMessage           = "";
    public String                   originalLanguage            = "";
    public String                   translatedLanguage          = "";
    public String                   atUids                      = "";
    /**
     * 禁言解禁时间
     */
    public long                     bannedTimeStemp             = 0L;
    /**
     * Keeps its empty default when the sender can't be looked up.
     */
    public String   sendAllianceAlias = "";
    public int                      dataVersion                 ;


    public GameMessage(MessageInfo message) {
        dataVersion = message.getDataVersion();
        roomId = message.getRoomId();
        channelId = message.getChannelId();
        channelType = message.getChannelType();
        localMessageUuid = message.getLocalUUID();
        messageUuid = message.getServerUUID();
        serverTime = message.getServerTime();
        sendUserId = message.getSenderUserId();
        recieverUserId = message.getReceiverUserId();
        sendLocalTime = message.getSendLocalTime();
        showType = message.getShowType();
        gameType = message.getGameType();
        messageStatu = message.getStatus();
        messageContent = message.getContent();
        // Without an sdk extra the field keeps its empty-string default; otherwise its toString
        // form is stored.
        if(message.getSdkExtra() != null){
            sdkExtra =  message.getSdkExtra().toString();
        }
        sendErrorCode = message.sendErrorCode;
        errorDescription = message.errorDescription;
        specialShowDetail = message.getSpecialShowDetail();
        // appExtra is kept as JSON text rather than as the object MessageInfo holds.
        appExtra  = JSONHelper.toJson(message.getAppExtra());
        translatedMessage = message.getTranslatedMessage();
        originalLanguage  = message.getOriginalLanguage();
        translatedLanguage  = message.getTranslatedLanguage();
        atUids = message.getAtUids();
        bannedTimeStemp = message.getBannedTime();
        // Runs last so that sendUserId, copied above, is already set for the lookup.
        initUser();
    }

    /**
     * Fills the sender display fields from the cached user; when the lookup yields null, all three
     * keep their defaults (null name and head URL, empty alias).
     */
    private void initUser() {
        UserInfo user = getUser(sendUserId);
        if (user != null) {
            sendUserName = user.getUserName();
            sendUserHeadUrl = user.getPhotoUrl();
            sendAllianceAlias = user.getAllianceName();
        }
    }

    /**
     * Empty or null ids return null without querying UserManager.
     */
    private UserInfo getUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return UserManager.getInstance().getUser(uid);
    }

    public String getMessageContent() {
        return messageContent;
    }

    /**
     * Null or empty input is stored as an empty string, so getMessageContent never returns null
     * after this call; other text goes through EmojiManager.replaceExpressionByTxt.
     */
    public void setMessageContent(String messageContent) {
        if (TextUtils.isEmpty(messageContent)) {
            this.messageContent = "";
        } else {
            this.messageContent = EmojiManager.getInstance().replaceExpressionByTxt(messageContent);
        }
    }

    /**
     * Content here comes from MessageHelper.getMessageContent rather than MessageInfo.getContent,
     * and the setter's emoji conversion is applied to it.
     */
    public static GameMessage wrap(MessageInfo messageInfo) {
        GameMessage wapper = new GameMessage(messageInfo);
        String txt = MessageHelper.getMessageContent(messageInfo);
        wapper.setMessageContent(txt);
        return wapper;
    }

    public static String wrapJSON(MessageInfo messageInfoWapper) {
        return JSONHelper.toJson(GameMessage.wrap(messageInfoWapper));
    }
}
