/*
 * Routes server pushes from the websocket, as a single eager singleton observer, to chat,
 * alliance, user and channel managers according to each push's "cmd" field. Pushed chat messages
 * are parsed with MessageInfoHelper, handed to the matching channel wrapper when one with channel
 * info exists, and used to refresh the channel list's latest message either way. Batches from
 * onReceiveServerDatas all go to the first message's channel, after which the unread count is
 * re-read from the DB. Delete pushes remove the message from the DB, tell the game the new last
 * message of the matching special channel, remove it from memory, then notify message listeners,
 * in that order.
 */
package com.lanvetor.manager;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.common.ECKSafe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ECKServerMessageDispatcher implements ECKWebSocketManagerObserver {

    private final static String TAG = "ECKServerMessageDispatcher";
    private static final ECKServerMessageDispatcher ourInstance = new ECKServerMessageDispatcher();

    private ECKServerMessageDispatcher() {
    }

    public static ECKServerMessageDispatcher getInstance() {
        return ourInstance;
    }

    /**
     * In special channels, a message whose sender is the current user is dropped before any
     * channel is touched.
     */
    private void handleReceiveOtherSendMessage(Map<String, Object> data) {
        MessageInfo messageInfo = MessageInfoHelper.parseServerMessage(data);
        if (messageInfo == null) {
            return;
        }
        //特殊频道中自己发送的消息不处理
        String uid = UserManager.getInstance().getCurrentUserId();
        if (ECKChannelInfoWrapperManager.isSpecialChannel(messageInfo.getChannelType())
                && uid.equals(messageInfo.getSenderUserId())) {
            return;
        }
        // The wrapper is looked up by both channel id and channel type, so the same id under
        // another type is a different channel.
        ECKChannelInfoWrapper channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            channelInfoWrapper.handleServerPushMessageInfo(messageInfo);
        }
        // This runs whether or not a wrapper was found, so the channel list still shows the latest
        // message of a channel that has no loaded wrapper.
        ECKChannelInfoWrapperManager.getInstance().updateChannelListWithLatestMessageInfo(messageInfo);
    }

    public void onReceiveServerDatas(ArrayList<Map<String, Object>> datas) {
        List<MessageInfo> msgInfos = MessageInfoHelper.parseServerMessages(datas);
        if (msgInfos == null || msgInfos.size() < 1) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "msgInfos：" + msgInfos.size());
        }
        // The whole batch goes to the channel of the first message, so every message in it is
        // taken to share that channel.
        ECKChannelInfoWrapper channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(
                msgInfos.get(0).getChannelId(), msgInfos.get(0).getChannelType());
        if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
            return;
        }
        channelInfoWrapper.handleServerPushMessageInfos(msgInfos);
        // The unread count is recounted from the DB for the current user after the batch is
        // stored, rather than incremented by the batch size.
        channelInfoWrapper.channelInfo.updateUnreadMessageCount(DBManager.getInstance().queryUnreadMessageCount(channelInfoWrapper.channelInfo, UserManager.getInstance().getCurrentUserId()));
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "channelInfo.unreadMessageCount：" + channelInfoWrapper.channelInfo.getUnreadMessageCount());
        }
    }

    @Override
    public void onReceiveServerData(Map<String, Object> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        String cmd = ECKSafe.stringForMapKey(data, "cmd");
        //联盟成员更新
        if ("push.allianceMembersUpdate".equals(cmd)) {
            if (!SwitchManager.get().isSDKVersionAllianceMembersUpdateEnable()) {
                return;
            }

            // Alliance member updates are checked before the generic path because their "data" is
            // a list, not the map every later command expects.
            ArrayList memberList = ECKSafe.arryListForMapKey(data, "data");
            if (TextUtils.isEmpty(cmd) || memberList.size() < 1) {
                return;
            }

            handleAllianceMembersUpdateMessage(memberList);
            return;
        }
        //处理通用消息
        Map<String, Object> messageData = (Map<String, Object>) data.get("data");
        if (TextUtils.isEmpty(cmd) || !(messageData instanceof Map) || messageData.size() < 1) {
            return;
        }
        //其他人发送的消息
        if (cmd.equals("push.chat.send")) {
            handleReceiveOtherSendMessage(messageData);
            return;
        }

        // Consumes only "push.user.status"; any other command returns false and falls through to
        // the group checks.
        if (handleBandToTimeCmd(cmd, messageData)) {
            return;
        }

        Map<String, Object> groupInfoMap = ECKSafe.mapForMapKey(messageData, "groupInfo");
        // Without a "groupInfo" map the type stays 0, so only the quit and disband commands can
        // trigger the own-message check below.
        int channelType = 0;
        if (groupInfoMap != null) {
            channelType = ECKSafe.intForMapKey(groupInfoMap, "channelType");
        }

        //退出或解散群组时忽略自己发送的消息；联盟管理群开关关闭时同样忽略
        if (((StringUtils.equals(cmd, "push.group_v2.quit")
                || StringUtils.equals(cmd, "push.group_v2.disband"))
                && channelType != ChannelType.ALLIANCE_MANAGEMENT_GROUP.value())
                || (channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()
                && !SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {

            // Reached for quit or disband in any group other than the alliance management group,
            // or for any command in that group while its switch is off. The sender id comes from
            // the nested "message" map, and StringUtils.equals makes a missing id simply not
            // match. Messages from other users continue to the checks below.
            String senderUid = ECKSafe.stringForMapKey(ECKSafe.mapForMapKey(messageData, "message"), "senderUserId");
            if (StringUtils.equals(UserManager.getInstance().getCurrentUserId(), senderUid)) {
                return;
            }
        }

        //服务器通知删除消息
        if ("push.chat.delete".equals(cmd)) {
            // Deletes are handled before the group-push check so that a delete is never treated as
            // a new message.
            onHandlerDeleteMessage(messageData);
            return;
        }

        // The check takes the whole push, while the message itself is read from the nested
        // "message" map; commands matching nothing here are ignored.
        if (GroupPushHandler.isGroupPushCommand(data)) {
            handleReceiveOtherSendMessage(ECKSafe.mapForMapKey(messageData, "message"));
            return;
        }
    }

    /**
     * Each list entry is parsed into a UserInfo, and the result is passed to
     * AllianceManager.setAllianceMembers in one call.
     */
    private void handleAllianceMembersUpdateMessage(ArrayList<Map<String, Object>> messageData) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "messageData : " + messageData.toString());
        }

        if (null == messageData || messageData.size() <= 0) {
            return;
        }

        List<UserInfo> userInfoList = UserManager.parseUserInfo(messageData);
        AllianceManager.getInstance().setAllianceMembers(userInfoList);
    }

    /**
     * The ban end time is stored in UserManager first, and then the game is notified through
     * UnityManager with the same value.
     */
    @Deprecated
    private boolean handleBandToTimeCmd(String cmd, Map<String, Object> messageData) {
        if ("push.user.status".equals(cmd)) {

            long banToTime = ECKSafe.longForMapKey(messageData, "banToTime");
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "messageData : " + messageData.toString());
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "banToTime : " + banToTime);
            }

            //禁言
            UserManager.getInstance().setBanToTime(banToTime);
            //通知游戏
            UnityManager.get().getAPI().notifyBanEndTime(banToTime);
            return true;
        }
        return false;
    }

    private void onHandlerDeleteMessage(Map<String, Object> messageData) {
        try {
            MessageInfo message = MessageInfoHelper.parseServerMessage(messageData);
            // A missing server UUID is rejected because notifyLastMessage matches the deleted
            // message by that id; either failure is only logged by the catch, and nothing is
            // deleted.
            if (message == null || TextUtils.isEmpty(message.getServerUUID())) {
                throw new IllegalArgumentException("Message is null!");
            }
            ECKChannelInfoWrapper channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(message.getChannelId(), message.getChannelType());
            if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
                throw new IllegalArgumentException("Not found channel!");
            }

            // Removed from the DB first. The game is told the new last message while the deleted
            // one is still in the in-memory channel, which notifyLastMessage compares against; then
            // it leaves that channel and listeners are told.
            ECKDBManager.getInstance().getMessageDB().deleteMessage(channelInfoWrapper.channelInfo, message);
            notifyLastMessage(message);
            channelInfoWrapper.channelInfo.deleteMessage(message);
            MessageWrapper.getInstance().onMessageDelete(message);
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandlerDeleteMessage err:", e);
        }
    }

    /**
     * Uses the special-channel wrapper for the message's channel type, not its channel id, and
     * only acts when that channel holds at least two messages. Example: its list ends [m7, m8] and
     * m8 is deleted; the two are sorted ascending to [m7, m8], the newest has m8's server UUID, so
     * the game is told m7. Deleting m5 instead leaves the newest as m8, which does not match, so
     * nothing is sent.
     */
    private void notifyLastMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        try {
            List<MessageInfo> tempList = new ArrayList<>();
            //被删除的是特殊频道最后一条消息时，通知游戏新的最后消息
            ECKChannelInfoWrapper channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance()
                    .getSpecialChannelInfoWrapper(message.getChannelType());
            if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
                return;
            }
            List<MessageInfo> dbList = channelInfoWrapper.channelInfo.getMessageList();
            if (dbList == null || dbList.isEmpty()) {
                return;
            }
            // Only the last two entries of the in-memory list are taken, and that list still holds
            // the deleted message at this point.
            tempList.add(dbList.get(dbList.size() - 1));
            if (dbList.size() > 1) {
                tempList.add(dbList.get(dbList.size() - 2));
            }
            if (tempList.size() < 2) {
                return;
            }
            // Sorting with ASC_COMPARATOR puts the later of the two messages last, whatever order
            // the list kept them in.
            Collections.sort(tempList, MessageInfo.ASC_COMPARATOR);
            MessageInfo msg = tempList.get(tempList.size() - 1);
            if (msg == null || TextUtils.isEmpty(msg.getServerUUID())
                    || !msg.getServerUUID().equals(message.getServerUUID())) {
                return;
            }

            MessageInfo lastMsg = tempList.get(tempList.size() - 2);
            ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(channelInfoWrapper, lastMsg);

        } catch (Exception e) {
            SDKLog.e(TAG, "notifyLastMessage err:", e);
        }
    }
}
