/*
 * Sends chat SDK events to the Unity game through UnityManager's API, and shields, reports and
 * bans users through UserManager's relation and ChatApiManager's chat operations.
 * setCurrentTabToGame maps a ChannelType to a ChatTab id for the game. The notifyChatTip overloads
 * build small JSON payloads. History sync goes from notifyLastMessage(channelInfo, list) to
 * notifyGameLastMessage, which can notify the game through notifyLastMessage(String) before it
 * updates the SDK's stored last message.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.GameApi;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.game.model.GameMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges chat UI requests and news to the Unity game side through UnityManager, and to the chat
 * service through UserManager and ChatOperationApi. The members without @Override are the older
 * UI's calls, which GameApi no longer has.
 */
public class GameApiImpl implements GameApi {
    private static final String TAG = "GameApiImpl";

    @Override
    public void showPlayer(IFriend user) {
        // A null user or an empty friend id sends nothing to Unity.
        if (user == null || TextUtils.isEmpty(user.getFriendId())) {
            return;
        }
        SDKLog.d(TAG, "UnityFunAPI,showPlayer,friendId:" + user.getFriendId());
        UnityManager.get().getAPI().showPlayer(user.getFriendId());
    }

    public void showAllianceHelp(String allianceId) {
    }

    public void unShieldUser(String userId, String userUrl) {
    }

    public void shieldUser(String userId, String userUrl) {
    }

    public void gotoCoordinate(String coordinate, String distance) {
    }

    public void getRedPackageStatus(String packageId) {
    }

    public void pickRedPackage(String packageId) {
    }

    public void viewRedPackage(String packageId) {
    }

    public void viewFirstKill(String killId) {
    }

    public void viewRallyInfo(String rallyId) {
    }

    public void viewDetectReport(String reportId, String fromMsg) {
    }

    public void viewBattleReport(String reportId, String relateTitle) {
    }

    public void showEquipment(String equipmentJson) {
    }

    public void reportUserPhoto(String userId) {
    }

    public void banPlayer(String playerId, int time, String reason, boolean isSendServer) {
    }

    public void unBanMessage(String playerId, boolean isSendServer) {
    }

    public void viewAllianceTaskShare() {
    }

    public void viewVipLottery(String url) {
    }

    public void viewLotteryShare() {
    }

    public void viewAllianceTreasure(String treasureId) {
    }

    public void joinAlliance(String param1, String unionName) {
    }

    public void inviteJoinAlliance(String param1, String unionName) {
    }

    public void onGoldCoinFountain(String name, int num) {
    }

    public int isHornEnough() {
        return 0;
    }

    public void reportTranslateOptiminze(String msg) {
    }

    public void showEmojSubscribActivity() {
    }

    public boolean isCornEnough(int count) {
        return false;
    }

    public int getHornBanedTime() {
        return 0;
    }

    public void doHostAction(String operate, String type, String param1, String item, boolean isMe, boolean enter) {
    }

    public void doHostAction(String actionData, String arg1, String msg, String applyMsg, boolean fromMail) {
    }

    public void onSingleChatCommon(String userId, int type) {
    }

    public void sendMail(String userId, String userName) {
    }

    public void createGroup(String name, ArrayList<String> members) {
    }

    public void addMembers(String groupId, ArrayList<String> members) {
    }

    public void renameGroup(String groupId, String name) {
    }

    public void quitGroup(String groupId) {
    }

    @Override
    public void setCurrentTabToGame(String conversationId, ChannelType channelType) {
        // Everything is inside the try: a null channelType fails every comparison, reaches CUSTOM,
        // and then throws at channelType.value(), which is only logged, so Unity is not told.
        try {
            int tabId;
            if (ChannelType.COUNTRY == channelType) {
                tabId = ChatTab.COUNTRY.value();
            } else if (ChannelType.ALLIANCE == channelType) {
                tabId = ChatTab.ALLIANCE.value();
            } else if (ChannelType.DRAGON_MATE == channelType) {
                tabId = ChatTab.MATE.value();
            } else if (ChannelType.LOCAL == channelType) {
                tabId = ChatTab.LOCAL.value();
            } else if (ChannelType.GLOBAL == channelType) {
                tabId = ChatTab.GLOBAL.value();
            } else {
                // Any type not listed above, such as a private or group channel, is shown as the
                // CUSTOM tab.
                tabId = ChatTab.CUSTOM.value();
            }
            // Unity gets the tab id, the conversation id with null sent as "", and the raw
            // channel-type value.
            UnityManager.get().getAPI().notifyCurrentChatTab(tabId, conversationId == null ? "" : conversationId,
                    channelType.value());
            SDKLog.d(TAG, "UnityFunAPI,notifyCurrentChatTab(),chatTab:" + tabId);
            SDKLog.d(TAG, "UnityFunAPI,notifyCurrentChatTab(),conversationId:" + conversationId);
        } catch (Exception e) {
            SDKLog.e(TAG, "setCurrentTabToGame err:" + e);
        }
    }

    public void setCurrentTab(int tabId) {
    }

    @Override
    public void joinAllianceClick() {
        SDKLog.d(TAG, "UnityFunAPI,joinAllianceClick()");
        UnityManager.get().getAPI().joinAlliance();
    }

    public void showGameActivity(Activity activity, boolean allInstall) {

    }

    public void buyChatBubble() {
    }

    public void showGamePopupView(int viewType, String data) {
    }

    @Override
    public void notifyLastMessage(String lastMsg) {
        // Null or empty text is dropped, and so is an empty JSON string from
        // notifyGameLastMessage.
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
        // Only the last map is parsed; if parsing gives null, neither the game nor the stored last
        // message is updated.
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
        // The config is read on each call, so turning it on or off takes effect on the next
        // message.
        if (ChatSDKManager.get().getGameContext().getConfig().isNotifyLastMessageEnable()) {
            // The message is turned into a JSON string by GameMessage before it is passed to the
            // string overload above.
            notifyLastMessage(GameMessage.wrapJSON(messageInfo));
        }
        ChatSDKManager.get().getChatSDKApi().updateLastMessage(messageInfo);
    }

    @Override
    public void notifyChatTip(ChannelType channelType) {
        // By default the tip is shown, not hidden.
        notifyChatTip(channelType, false);
    }

    @Override
    public void notifyChatTip(ChannelType channelType, boolean hide) {
        try {
            JSONObject tip = new JSONObject();
            // A null type is written as 0, so the payload is for example
            // {"channelType":0,"hide":false}; a JSONException from put is caught and logged along
            // with any Unity failure.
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
            // This payload has no channelType key at all, unlike the two-argument version, which
            // writes 0 for a null type.
            tip.put("hide", hide);
            UnityManager.get().getAPI().notifyChatTip(tip.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatTip err:" + e);
        }
    }

    public boolean isShieldFriend(String friendId) {
        // This is a synchronous lookup in the current user's relation data.
        return UserManager.getInstance().getUserRelation().isShield(friendId);
    }

    public Single<Boolean> shieldFriend(String friendId) {
        // Single.just runs shield right away, at call time, not on subscribe; the Single only
        // carries the result that was already computed.
        return Single.just(UserManager.getInstance().getUserRelation().shield(friendId));
    }

    public Single<Boolean> unShieldFriend(String friendId) {
        // Like shieldFriend, the unshield happens when this method is called, whether or not
        // anyone subscribes.
        return Single.just(UserManager.getInstance().getUserRelation().unShield(friendId));
    }

    public Single<Boolean> reportPhoto(String photoUrl) {
        // The chat operation's Single is returned as it is, so the request timing and threading
        // are decided there.
        return ChatApiManager.getInstance().getChatOp().reportPhoto(photoUrl);
    }

    public Single<Boolean> reportMessage(String userId, String reportedUId, String messageId, ChannelType channelType) {
        // A null channel type is sent as channel value 0.
        return ChatApiManager.getInstance().getChatOp().reportMessage(userId, reportedUId, messageId, channelType);
    }

    public Single<Boolean> banMessage(String userId, long expiredTime) {
        // expiredTime is passed through unchanged; unBanMessage below calls this same operation
        // with 0L.
        return ChatApiManager.getInstance().getChatOp().banMessage(userId, expiredTime);
    }

    public Single<Boolean> unBanMessage(String userId) {
        // Unban reuses the ban payload with an expiry of 0L, which lifts the ban.
        return ChatApiManager.getInstance().getChatOp().banMessage(userId, 0L);
    }
}
