/*
 * Holds a flat snapshot of a channel message, copied field by field from an ECKMessageInfo when
 * constructed. It adds the sender's name and avatar URL, which are looked up through UserManager.
 * The constructor assigns every copied field, so the declared defaults never survive: a null in
 * the source stays null here. The two sender fields stay null when there is no sender id or no
 * user is found.
 */
package com.cyvalia.game.model;

import android.text.TextUtils;

import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.common.ECKMessageStatu;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

public class GameMessage {
    //消息数据版本号
    public int dataVersion;
    //房间Id
    public String roomId = "";
    //频道Id
    public String channelId = "";
    //频道类型
    public ECKChannelType channelType;

    //消息唯一Id
    public String messageUuid = "";
    //服务器消息时间
    public long serverTime = 0;
    //发送用户Id
    public String sendUserId = "";
    //接收用户Id
    public String recieverUserId = "";
    //本地发送时间
    public long sendLocalTime = 0;
    //消息显示类型
    public ECKMessageShowType showType = ECKMessageShowType.DEFAULT;
    //消息类型
    public int gameType = 0;
    //消息发送状态
    public ECKMessageStatu messageStatu = ECKMessageStatu.Default;
    //消息内容
    public String messageContent = "";
    //其他扩展
    public String sdkExtra = "";
    //发送错误码
    public int sendErrorCode = 0;
    //错误描述
    public String errorDescription = "";
    //这条消息的特殊的显示信息
    public String specialShowDetail = "";
    //应用层扩展字段
    public String appExtra = "";
    //本地消息唯一Id
    public String localMessageUuid;
    //翻译后的内容
    public String translatedMessage = "";
    //原语言
    public String originalLanguage = "";
    //翻译后语言
    public String translatedLanguage = "";
    //At的人
    public String atUids = "";
    //禁言截止时间
    public long bannedTimeStemp = 0;

    //用户名字
    public String sendUserName;
    //用户头像url
    public String sendUserHeadUrl;

    /**
     * messageInfo must be non-null. Each field is a plain assignment, so string and enum
     * references are shared with the source rather than copied. initUser runs last because it
     * reads the sendUserId assigned above.
     */
    public GameMessage(ECKMessageInfo messageInfo) {
        dataVersion = messageInfo.dataVersion;
        roomId = messageInfo.roomId;
        channelId = messageInfo.channelId;
        channelType = messageInfo.channelType;
        localMessageUuid = messageInfo.localMessageUuid;

        messageUuid = messageInfo.messageUuid;
        serverTime = messageInfo.serverTime;
        sendUserId = messageInfo.sendUserId;
        recieverUserId = messageInfo.recieverUserId;
        sendLocalTime = messageInfo.sendLocalTime;
        showType = messageInfo.showType;
        gameType = messageInfo.gameType;
        messageStatu = messageInfo.messageStatu;
        messageContent = messageInfo.messageContent;

        sdkExtra = messageInfo.sdkExtra;
        sendErrorCode = messageInfo.sendErrorCode;
        errorDescription = messageInfo.errorDescription;
        specialShowDetail = messageInfo.specialShowDetail;
        appExtra = messageInfo.appExtra;
        translatedMessage = messageInfo.translatedMessage;
        originalLanguage = messageInfo.originalLanguage;
        translatedLanguage = messageInfo.translatedLanguage;
        atUids = messageInfo.atUids;
        bannedTimeStemp = messageInfo.bannedTimeStemp;
        initUser();
    }

    /**
     * Sets the name and photo URL only when a user is found. Otherwise both fields keep their null
     * default.
     */
    private void initUser(){
        UserInfo userInfo = getUser(sendUserId);
        if(userInfo != null){
            sendUserName = userInfo.getUserName();
            sendUserHeadUrl = userInfo.getPhotoUrl();
        }
    }
    /**
     * A null or empty id returns null without asking UserManager.
     */
    private UserInfo getUser(String userId){
        if(TextUtils.isEmpty(userId)){
            return null;
        }
        return  UserManager.getInstance().getUser(userId);
    }
}
