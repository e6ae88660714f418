/*
 * Fallback GameApi used when the host game's implementation cannot be loaded. Void calls do
 * nothing. Checks that return a value answer false or 0, so cost and ban checks behave as if the
 * player has nothing and no ban. Every Single-returning operation emits false at once. It holds no
 * state, so calls in any order give the same results.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import android.app.Activity;

import com.dalrolio.ecg.chatui.data.api.GameApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.core.model.IFriend;

import io.reactivex.Single;

import java.util.ArrayList;

public class EmptyGameApi implements GameApi {

    @Override
    public void joinAlliance(String allianceName, String groupId) {

    }

    @Override
    public void pickRedPackage(String rid) {

    }

    @Override
    public void viewRedPackage(String rid) {

    }

    @Override
    public void showGameActivity(Activity viewPackageActivity,boolean needUpdata) {

    }

    @Override
    public void inviteJoinAlliance(String targetId, String targetName) {

    }

    @Override
    public void showEquipment(String equipMsg) {

    }

    @Override
    public void showAllianceHelp(String helpId) {

    }

    @Override
    public void setCurrentTab(int resCode) {

    }

    @Override
    public void setCurrentTabToGame(String tag, int tabIndex) {

    }

    @Override
    public int getHornBanedTime() {
        // 0 is returned for every call.
        return 0;
    }

    @Override
    public void gotoCoordinate(String x, String y) {

    }

    @Override
    public void buyChatBubble() {

    }

    @Override
    public void onSingleChatCommon(String otherId,int type) {

    }

    @Override
    public void onGoldCoinFountain(String newState, int chgNum) {

    }

    @Override
    public boolean isCornEnough(int channelId) {
        // Always false, so any purchase gated on this check is refused whatever the cost; the
        // argument is ignored.
        return false;
    }

    @Override
    public int isHornEnough() {
        // Always 0, the same value whatever the player's state.
        return 0;
    }

    @Override
    public void reportTranslateOptiminze(String attachResult) {

    }

    @Override
    public void reportUserPhoto(String photoPath) {

    }

    @Override
    public boolean isShieldFriend(String msg) {
        // No user is ever reported as shielded.
        return false;
    }

    @Override
    public void showPlayer(IFriend player) {

    }

    @Override
    public void sendMail(String playerId, String playerName) {

    }

    @Override
    public void addMembers(String text, ArrayList<String> targetIds) {

    }

    @Override
    public void createGroup(String leaderId, ArrayList<String> checkedIds) {

    }

    @Override
    public void showEmojSubscribActivity() {

    }

    @Override
    public void showGamePopupView(int type, String param) {

    }

    @Override
    public void doHostAction(String code, String chatMsgId, String content, String msg,boolean showUserInfo) {

    }

    @Override
    public void doHostAction(String code, String chatMsgId, String content, String msg,boolean showUserInfo,boolean isSetting) {

    }

    @Override
    public void quitGroup(String msg) {

    }

    @Override
    public void renameGroup(String text, String s) {

    }

    @Override
    public void viewVipLottery(String lotteryId) {

    }

    @Override
    public void viewDetectReport(String reportId, String pid) {

    }

    @Override
    public void viewBattleReport(String reportId,String reportType) {

    }

    @Override
    public void viewAllianceTaskShare() {

    }

    @Override
    public void viewFirstKill(String msg) {

    }

    @Override
    public void viewAllianceTreasure(String awardId) {

    }

    @Override
    public void notifyLastMessage(String msg) {

    }

    @Override
    public void getRedPackageStatus(String id) {

    }

    @Override
    public Single<Boolean> reportPhoto(String json) {
        // Single.just emits false to each subscriber as soon as it subscribes, without error, so
        // success handlers run with false rather than error handlers.
        return Single.just(false);
    }

    @Override
    public Single<Boolean> reportMessage(String conversationId, String text,String groupId, ChannelType type) {
        // The report is not sent; subscribers receive false immediately, as with the photo report.
        return Single.just(false);
    }

    @Override
    public void viewRallyInfo(String leaderId) {

    }

    @Override
    public void viewLotteryShare(){

    }


    @Override
    public Single<Boolean> shieldFriend(String uid) {
        // Shield and unshield both emit false, and nothing changes, so the result of a later
        // isShieldFriend is unaffected.
        return Single.just(false);
    }

    @Override
    public Single<Boolean> unShieldFriend(String uid) {
        return Single.just(false);
    }

    @Override
    public Single<Boolean> banMessage(String uid, long time) {
        // The ban duration is ignored; the Single emits false and no ban is recorded, which
        // matches getHornBanedTime returning 0.
        return Single.just(false);
    }

    @Override
    public Single<Boolean> unBanMessage(String name) {
        return Single.just(false);
    }

    @Override
    public void banPlayer(String playerId, int day, String reason,boolean needConfirm) {

    }

    @Override
    public void joinAllianceClick() {

    }

    /**
     * The void overload has no effect and returns nothing, unlike the Single form above, which at
     * least reports false.
     */
    @Override
    public void unBanMessage(String uid,boolean isBan) {
    }

    @Override
    public void shieldUser(String uid, String optionName) {

    }

    @Override
    public void unShieldUser(String uid, String optionName) {

    }

}
