/*
 * Forwards game-side actions from the chat UI to a GameApi instance created with the manager:
 * showing a player, switching tabs, shielding, reporting and banning, and checking horn and coin
 * balances. Each method passes its arguments through unchanged and returns exactly what the API
 * returns. The moderation calls hand back the API's own Single<Boolean> rather than building one
 * here.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.ecg.chatui.data.api.GameApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.core.model.IFriend;

import io.reactivex.Single;

public class GameManager {
    private GameApi mApi = GameApi.Factory.create();

    GameManager() {

    }

    public void showPlayer(IFriend friend) {
        checkApi();
        mApi.showPlayer(friend);
    }

    public void setCurrentTab(int tab) {
        checkApi();
        mApi.setCurrentTab(tab);
    }

    public void setCurrentTabToGame(String gid, int defaultType) {
        checkApi();
        mApi.setCurrentTabToGame(gid, defaultType);
    }

    public void joinAllianceClick() {
        checkApi();
        mApi.joinAllianceClick();
    }

    public void notifyLastMessage(String text) {
        checkApi();
        mApi.notifyLastMessage(text);
    }

    public boolean isShieldFriend(String friendId) {
        checkApi();
        return mApi.isShieldFriend(friendId);
    }

    /**
     * Unlike FriendManager.shieldFriend, this returns the API's Single<Boolean>, so callers can
     * observe the outcome.
     */
    public Single<Boolean> shieldFriend(String friendId) {
        checkApi();
        return mApi.shieldFriend(friendId);
    }

    public Single<Boolean> unShieldFriend(String friendId) {
        checkApi();
        return mApi.unShieldFriend(friendId);
    }

    public Single<Boolean> reportPhoto(String photoId) {
        checkApi();
        return mApi.reportPhoto(photoId);
    }

    public Single<Boolean> reportMessage(String source, String msgId, String content, ChannelType type) {
        checkApi();
        return mApi.reportMessage(source, msgId, content, type);
    }

    /**
     * time is passed to the API as is, and GameApi defines how it is read.
     */
    public Single<Boolean> banMessage(String friendId, long time) {
        checkApi();
        return mApi.banMessage(friendId, time);
    }

    public Single<Boolean> unBanMessage(String friendId) {
        checkApi();
        return mApi.unBanMessage(friendId);
    }

    public int getHornBanedTime() {
        checkApi();
        return mApi.getHornBanedTime();
    }

    /**
     * Returns an int rather than a boolean, taken straight from the API, so callers must read it
     * as GameApi defines it.
     */
    public int isHornEnough() {
        checkApi();
        return mApi.isHornEnough();
    }

    public boolean isCornEnough(int emoCost) {
        checkApi();
        return mApi.isCornEnough(emoCost);
    }


    private void checkApi() {
        if (mApi == null) {
        }
    }
}
