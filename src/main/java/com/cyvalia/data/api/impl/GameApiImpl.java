package com.cyvalia.data.api.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.manager.ChatCommonManager;
import com.cyvalia.service.model.BanUserMessageInfo;
import com.cyvalia.service.model.ReportMessageInfo;
import com.cyvalia.service.model.ReportUserInfo;
import com.cyvalia.user.UserManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.data.api.GameApi;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import io.reactivex.Single;

import java.util.ArrayList;

/**
 * Bridges chat UI requests to the Unity game side through UnityManager, and to the chat service
 * through UserManager and ChatCommonManager.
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
    public void showAllianceHelp(String allianceId) {
    }

    @Override
    public void unShieldUser(String userId, String userUrl) {
    }

    @Override
    public void shieldUser(String userId, String userUrl) {
    }

    @Override
    public void gotoCoordinate(String coordinate, String distance) {
    }

    @Override
    public void getRedPackageStatus(String packageId) {
    }

    @Override
    public void pickRedPackage(String packageId) {
    }

    @Override
    public void viewRedPackage(String packageId) {
    }

    @Override
    public void viewFirstKill(String killId) {
    }

    @Override
    public void viewRallyInfo(String rallyId) {
    }

    @Override
    public void viewDetectReport(String reportId, String fromMsg) {
    }

    @Override
    public void viewBattleReport(String reportId, String relateTitle) {
    }

    @Override
    public void showEquipment(String equipmentJson) {
    }

    @Override
    public void reportUserPhoto(String userId) {
    }

    @Override
    public void banPlayer(String playerId, int time, String reason, boolean isSendServer) {
    }

    @Override
    public void unBanMessage(String playerId, boolean isSendServer) {
    }

    @Override
    public void viewAllianceTaskShare() {
    }

    @Override
    public void viewVipLottery(String url) {
    }

    @Override
    public void viewLotteryShare() {
    }

    @Override
    public void viewAllianceTreasure(String treasureId) {
    }

    @Override
    public void joinAlliance(String param1, String unionName) {
    }

    @Override
    public void inviteJoinAlliance(String param1, String unionName) {
    }

    @Override
    public void onGoldCoinFountain(String name, int num) {
    }

    @Override
    public int isHornEnough() {
        return 0;
    }

    @Override
    public void reportTranslateOptiminze(String msg) {
    }

    @Override
    public void showEmojSubscribActivity() {
    }

    @Override
    public boolean isCornEnough(int count) {
        return false;
    }

    @Override
    public int getHornBanedTime() {
        return 0;
    }

    @Override
    public void doHostAction(String operate, String type, String r2, String item, boolean r4, boolean enter) {
    }

    @Override
    public void doHostAction(String actionData, String arg1, String msg, String applyMsg, boolean fromMail) {
    }

    @Override
    public void onSingleChatCommon(String userId, int type) {
    }

    @Override
    public void sendMail(String userId, String userName) {
    }

    @Override
    public void createGroup(String name, ArrayList<String> members) {
    }

    @Override
    public void addMembers(String groupId, ArrayList<String> members) {
    }

    @Override
    public void renameGroup(String groupId, String name) {
    }

    @Override
    public void quitGroup(String groupId) {
    }

    @Override
    public void setCurrentTabToGame(String conversationId, int conversationType) {
        // Any exception from the type mapping or the Unity call is logged and swallowed, so the UI
        // caller never sees it.
        try {
            int tabId;
            // Only COUNTRY, ALLIANCE, MATE, LOCAL and GLOBAL have their own tab. Every other
            // conversation type, such as GROUP, SINGLE or CROSS, is reported as the CUSTOM tab.
            if (ConversationType.COUNTRY.value() == conversationType) {
                tabId = ChatTab.COUNTRY.value();
            } else if (ConversationType.ALLIANCE.value() == conversationType) {
                tabId = ChatTab.ALLIANCE.value();
            } else if (ConversationType.MATE.value() == conversationType) {
                tabId = ChatTab.MATE.value();
            } else if (ConversationType.LOCAL.value() == conversationType) {
                tabId = ChatTab.LOCAL.value();
            } else if (ConversationType.GLOBAL.value() == conversationType) {
                tabId = ChatTab.GLOBAL.value();
            } else {
                tabId = ChatTab.CUSTOM.value();
            }
            ECKChannelType channelType = ECKChannelType.fromConversationType(conversationType);
            // A null conversationId reaches Unity as an empty string, never as null.
            UnityManager.get().getAPI().notifyCurrentChatTab(tabId, conversationId == null ? "" : conversationId,
                    channelType.value());
            SDKLog.d(TAG, "UnityFunAPI,notifyCurrentChatTab(),chatTab:" + tabId);
            SDKLog.d(TAG, "UnityFunAPI,notifyCurrentChatTab(),conversationId:" + conversationId);
        } catch (Exception e) {
            SDKLog.e(TAG, "setCurrentTabToGame err:" + e);
        }
    }

    @Override
    public void setCurrentTab(int tabId) {
    }

    @Override
    public void joinAllianceClick() {
        SDKLog.d(TAG, "UnityFunAPI,joinAllianceClick()");
        UnityManager.get().getAPI().joinAlliance();
    }

    @Override
    public void showGameActivity(Activity activity, boolean allInstall) {

    }

    @Override
    public void buyChatBubble() {
    }

    @Override
    public void showGamePopupView(int viewType, String data) {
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

    @Override
    public boolean isShieldFriend(String friendId) {
        return UserManager.getInstance().getUserRelation().isShield(friendId);
    }

    @Override
    public Single<Boolean> shieldFriend(String friendId) {
        // Single.just takes a value that is already computed, so the shield call runs now, when
        // this method is called. Subscribing later does not repeat it, and every subscriber gets
        // the same result.
        return Single.just(UserManager.getInstance().getUserRelation().shield(friendId));
    }

    @Override
    public Single<Boolean> unShieldFriend(String friendId) {
        // Same as shieldFriend: the unshield runs at call time, not on subscribe.
        return Single.just(UserManager.getInstance().getUserRelation().unShield(friendId));
    }

    @Override
    public Single<Boolean> reportPhoto(String photoUrl) {
        // The report names the app and the current user as reporter, along with the reported photo
        // URL.
        ReportUserInfo reportUserInfo = new ReportUserInfo(ChatSDKManager.get().getGameContext().getAppId(),
                UserManager.getInstance().getCurrentUserId(), photoUrl);
        return ChatCommonManager.getInstance().reportUserPhoto(reportUserInfo);
    }

    @Override
    public Single<Boolean> reportMessage(String userId, String reportedUId, String messageId, ConversationType conversationType) {
        ECKChannelType channelType = ECKChannelType.fromConversationType(conversationType);
        // A conversation type with no channel mapping is sent as channel value 0.
        ReportMessageInfo reportMessageInfo = new ReportMessageInfo(ChatSDKManager.get().getGameContext().getAppId(),
                UserManager.getInstance().getCurrentUserId(), userId, reportedUId, messageId,
                channelType == null ? 0 : channelType.value());
        return ChatCommonManager.getInstance().reportUserMessage(reportMessageInfo);
    }

    @Override
    public Single<Boolean> banMessage(String userId, long expiredTime) {
        BanUserMessageInfo banUserMessageInfo = new BanUserMessageInfo(ChatSDKManager.get().getGameContext().getAppId(), userId, expiredTime);
        return ChatCommonManager.getInstance().banUserMessage(banUserMessageInfo);
    }

    @Override
    public Single<Boolean> unBanMessage(String userId) {
        // Unban reuses the ban payload with an expiry of 0L. The separate unBanUserMessage call is
        // what marks it as a lift.
        BanUserMessageInfo banUserMessageInfo = new BanUserMessageInfo(ChatSDKManager.get().getGameContext().getAppId(), userId, 0L);
        return ChatCommonManager.getInstance().unBanUserMessage(banUserMessageInfo);
    }
}
