package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.api.GameApi;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.game.model.GameMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges chat requests and news to the Unity game side through UnityManager.
 */
public class GameApiImpl implements GameApi {
    private static final String TAG = "GameApiImpl";

    @Override
    public void showPlayer(IFriend user) {
        // A null user or an empty friend id returns early, so Unity's showPlayer never gets an
        // empty id.
        if (user == null || TextUtils.isEmpty(user.getFriendId())) {
            return;
        }
        SDKLog.d(TAG, "UnityFunAPI,showPlayer,friendId:" + user.getFriendId());
        UnityManager.get().getAPI().showPlayer(user.getFriendId());
    }

    @Override
    public void notifyLastMessage(String lastMsg) {
        // A null or empty message is dropped and never forwarded to Unity.
        if (TextUtils.isEmpty(lastMsg)) {
            return;
        }
        SDKLog.d(TAG, "UnityFunAPI,notifyLastMessage message:" + lastMsg);
        UnityManager.get().getAPI().notifyLastMessage(lastMsg);
    }

    /**
     * After a history sync: the last message of the synced list is the channel's latest.
     */
    @Override
    public void notifyLastMessage(ECKChannelInfoWrapper channelInfo, ArrayList<Map<String, Object>> messageInfoList) {
        if (messageInfoList == null || messageInfoList.isEmpty()) {
            return;
        }
        MessageInfo messageInfo = MessageInfoHelper.parseServerMessage(messageInfoList.get(messageInfoList.size() - 1));
        if (messageInfo != null) {
            notifyGameLastMessage(channelInfo, messageInfo);
        }
    }

    /**
     * The game is notified only when its config enables it; the last message kept for
     * queryLastMessage is always updated.
     */
    @Override
    public void notifyGameLastMessage(ECKChannelInfoWrapper channelInfo, MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }
        if (ChatSDKManager.get().getGameContext().getConfig().isNotifyLastMessageEnable()) {
            notifyLastMessage(GameMessage.wrapJSON(messageInfo));
        }
        ChatSDKManager.get().getChatSDKApi().updateLastMessage(messageInfo);
    }

    @Override
    public void notifyChatTip(ChannelType channelType) {
        notifyChatTip(channelType, false);
    }

    @Override
    public void notifyChatTip(ChannelType channelType, boolean hide) {
        try {
            JSONObject tip = new JSONObject();
            tip.put("channelType", channelType == null ? 0 : channelType.value());
            tip.put("hide", hide);
            UnityManager.get().getAPI().notifyChatTip(tip.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatTip err:" + e);
        }
    }

    @Override
    public void notifyChatTip(boolean hide) {
        try {
            JSONObject tip = new JSONObject();
            tip.put("hide", hide);
            UnityManager.get().getAPI().notifyChatTip(tip.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatTip err:" + e);
        }
    }

    @Override
    public void setCurrentTabToGame(String channelId, ChannelType channelType) {
        // Any exception from the type mapping or the Unity call is logged and swallowed, so the UI
        // caller never sees it.
        try {
            int tabId;
            // Only COUNTRY, ALLIANCE, LOCAL and GLOBAL have their own tab. Every other
            // channel type, such as GROUP or SINGLE, is reported as the CUSTOM tab.
            if (ChannelType.COUNTRY == channelType) {
                tabId = ChatTab.COUNTRY.value();
            } else if (ChannelType.ALLIANCE == channelType) {
                tabId = ChatTab.ALLIANCE.value();
            } else if (ChannelType.LOCAL == channelType) {
                tabId = ChatTab.LOCAL.value();
            } else if (ChannelType.GLOBAL == channelType) {
                tabId = ChatTab.GLOBAL.value();
            } else {
                tabId = ChatTab.CUSTOM.value();
            }
            // A null channelId reaches Unity as an empty string, never as null.
            UnityManager.get().getAPI().notifyCurrentChatTab(tabId, channelId == null ? "" : channelId,
                    channelType.value());
            SDKLog.d(TAG, "UnityFunAPI,notifyCurrentChatTab(),chatTab:" + tabId);
        } catch (Exception e) {
            SDKLog.e(TAG, "setCurrentTabToGame err:" + e);
        }
    }

    @Override
    public void joinAllianceClick() {
        SDKLog.d(TAG, "UnityFunAPI,joinAllianceClick()");
        UnityManager.get().getAPI().joinAlliance();
    }
}
