/*
 * Declares the calls the chat UI makes back into the host game: navigation and popups, alliance,
 * group and red-package actions, report viewers, moderation and purchase checks. Unlike the other
 * API interfaces it does not extend BaseApi, so it has no init or destroy step. Most calls are
 * fire-and-forget voids, a few return a value at once, and the report, shield and ban operations
 * return an RxJava Single that completes later. Factory loads the implementation by reflection and
 * substitutes EmptyGameApi on failure.
 */
package com.dalrolio.ecg.chatui.data.api;

import android.app.Activity;

import com.dalrolio.ecg.chatui.data.api.impl.EmptyGameApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.core.model.IFriend;

import io.reactivex.Single;

import java.util.ArrayList;

public interface GameApi {

    void joinAlliance(String id,String type);

    void pickRedPackage(String id);

    void viewRedPackage(String id);

    void showGameActivity(Activity activity,boolean finishCur);

    void inviteJoinAlliance(String title,String id);

    void showEquipment(String equipMsg);

    void showAllianceHelp(String msg);

    void setCurrentTab(int type);

    void setCurrentTabToGame(String id, int type);

    int getHornBanedTime();

    void gotoCoordinate(String x, String y);

    void buyChatBubble();

    void onSingleChatCommon(String uid,int type);

    void onGoldCoinFountain(String origal, int newValue);

    /**
     * Checks a cost against the player's balance and answers synchronously, so it must be able to
     * answer without waiting.
     */
    boolean isCornEnough(int cost);

    /**
     * Returns an int rather than a boolean despite the is-prefix, so callers compare the number
     * instead of testing it as a flag.
     */
    int isHornEnough();

    void reportTranslateOptiminze(final String msg);

    void reportUserPhoto(String uid);

    boolean isShieldFriend(String uid);

    void showPlayer(IFriend player);

    void sendMail(String receiverId, String leaderName);

    void addMembers(String groupId, ArrayList<String> ids);

    void createGroup(String leaderId, ArrayList<String> ids);

    void showEmojSubscribActivity();

    void showGamePopupView(int type, String param);

    void doHostAction(String id, String type, String param1, String param2,boolean isMe);

    /**
     * Same as the five-argument form plus one more boolean; implementations must provide both
     * overloads.
     */
    void doHostAction(String id, String type, String param1, String param2,boolean isMe,boolean isGroup);

    void quitGroup(String groupId);

    void renameGroup(String groupId, String name);

    void viewVipLottery(String plankId);

    void viewDetectReport(String msg,String uid);

    void viewBattleReport(String msg,String uid);

    void viewAllianceTaskShare();

    void viewFirstKill(String msg);

    void viewAllianceTreasure(final String awardId);

    void notifyLastMessage(String message);

    void getRedPackageStatus(String id);

    /**
     * Results arrive as a Single so the caller can subscribe and react to success or failure
     * without blocking the UI thread.
     */
    Single<Boolean> reportPhoto(String text);

    Single<Boolean> reportMessage(String conversationId, String text,String groupId, ChannelType type);

    void viewRallyInfo(String leaderId);

    void viewLotteryShare();

    Single<Boolean> shieldFriend(String fid);

    Single<Boolean> unShieldFriend(String fid);

    Single<Boolean> banMessage(String uid, long time);

    /**
     * Two unBanMessage overloads exist: this one returns a Single, while the two-argument void
     * form below gives no result.
     */
    Single<Boolean> unBanMessage(String uid);

    void banPlayer(String leaderId, int time, String leaderName,boolean isWorld);

    void joinAllianceClick();

    void shieldUser(String uid, String leaderName);

    void unShieldUser(String uid, String leaderName);

    void unBanMessage(String uid, boolean b);

    class Factory {
        private static final String CLASS_NAME = "com.dalrolio.ecg.chat.core.api.impl.GameApiImpl";

        /**
         * Like the other factories, each call creates a new object by reflection; a cast or
         * instantiation failure also lands in the fallback.
         */
        public static GameApi create() {
            try {
                return (GameApi) Class.forName(CLASS_NAME).newInstance();
            } catch (Exception e) {
                return new EmptyGameApi();
            }
        }
    }

}
