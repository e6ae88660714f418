/*
 * Keeps the current user's friend, shield and no-notify lists for other users in memory and
 * mirrors each change to the chat server. The three maps act as sets whose values are all one
 * shared placeholder object. initUserRelation fetches the full list on an IO thread and rebuilds
 * the maps. Each add or remove edits a map first and then sends that user's combined friend,
 * shield and notify state, read back from the maps, to the server.
 */
package com.cyvalia.user;

import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.manager.ChatCommonManager;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.service.model.UserRelation;
import com.cyvalia.service.model.UserRelationInfo;
import com.cyvalia.service.model.UserRelationParams;
import com.cyvalia.utils.UserUtils;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserRelationManager {

    /**
     * Shared value for every map entry; ConcurrentHashMap rejects null values, so membership is
     * carried by the key alone.
     */
    private static Object EMPTY = new Object();

    /**
     * Used to read the current user id and to resolve ids to UserInfo objects.
     */
    private UserManager mUserManger;

    private Map<String, Object> mFriendCache;
    private Map<String, Object> mShieldCache;
    private Map<String, Object> mUnNotifyCache;

    public UserRelationManager(UserManager manager) {
        mUserManger = manager;
        mFriendCache = new ConcurrentHashMap<>();
        mShieldCache = new ConcurrentHashMap<>();
        mUnNotifyCache = new ConcurrentHashMap<>();
    }

    public void initUserRelation() {
        loadUserRelationFromNet();
    }

    /**
     * 好友
     * 修改关系同时修改本地缓存和服务端
     */
    public boolean addFriend(String userId) {
        if (!UserUtils.check(userId)) {
            return false;
        }
        // The map changes first because updateUserRelation reads all three maps to build the state
        // it sends.
        this.mFriendCache.put(userId, EMPTY);
        updateUserRelation(userId);

        return true;
    }

    public boolean removeFriend(String userId) {

        if (!UserUtils.check(userId)) {
            return false;
        }
        mFriendCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    public boolean isFriend(String userId) {

        return mFriendCache.containsKey(userId);
    }

    public List<UserInfo> getFriendList() {
        if (!UserUtils.check(mFriendCache)) {
            // When the friend map fails UserUtils.check, all valid cached users are returned
            // instead of friends.
            return mUserManger.getUserList();
        }
        List<UserInfo> users;
        users = new ArrayList<>(mFriendCache.size());
        int limitCount = ChatUIManager.get().getConfig().getLimitCount();
        for (String userId : mFriendCache.keySet()) {
            // Past the configured limit the loop keeps iterating but adds nothing more, so at most
            // limitCount users are returned.
            if (TextUtils.isEmpty(userId) || users.size() >= limitCount) {
                continue;
            }
            users.add(mUserManger.getUser(userId));
        }
        return users;
    }

    /**
     * 屏蔽
     */
    public boolean shield(String userId) {
        if (!UserUtils.check(userId)) {
            return false;
        }
        this.mShieldCache.put(userId, EMPTY);
        updateUserRelation(userId);

        return true;
    }

    /**
     * Synchronized like the reload methods, so it cannot run while the maps are being cleared and
     * refilled.
     */
    public synchronized boolean unShield(String userId) {

        if (!UserUtils.check(userId) || mShieldCache == null) {
            return false;
        }
        this.mShieldCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    public synchronized boolean isShield(String userId) {
        if (!UserUtils.check(userId) || mShieldCache == null) {
            return false;
        }
        return this.mShieldCache.containsKey(userId);
    }

    public List<UserInfo> getShieldList() {
        // Unlike getFriendList, there is no fallback and no limit: a failing map gives an empty
        // list.
        if (!UserUtils.check(mShieldCache)) {
            return new ArrayList<>();
        }
        List<UserInfo> users = new ArrayList<>(mShieldCache.size());

        for (String userId : mShieldCache.keySet()) {
            if (TextUtils.isEmpty(userId)) {
                continue;
            }
            users.add(mUserManger.getUser(userId));
        }
        return users;
    }

    /**
     * 不通知
     */
    public boolean unNotify(String userId) {
        if (!UserUtils.check(userId)) {
            return false;
        }
        this.mUnNotifyCache.put(userId, EMPTY);
        updateUserRelation(userId);
        return true;
    }

    public boolean removUnNotify(String userId) {
        if (!UserUtils.check(userId)) {
            return false;
        }
        this.mUnNotifyCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    public boolean isUnNotify(String userId) {

        return this.mUnNotifyCache.containsKey(userId);
    }

    private void loadUserRelationFromNet() {

        String appId = ChatSDKManager.get().getGameContext().getAppId();
        String userId = mUserManger.getCurrentUserId();
        UserRelationParams params = new UserRelationParams(appId, userId);

        // Up to three retries, then any error becomes an empty list, which still reaches
        // initUserRelation and empties all three maps; both the request and the rebuild run on the
        // IO scheduler.
        ChatCommonManager.getInstance().queryUserRelationList(params)
                .retry(3)
                .onErrorReturnItem(new ArrayList<>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<UserRelationInfo>>() {
                    @Override
                    public void accept(List<UserRelationInfo> userRelationInfos) {

                        initUserRelation(userRelationInfos);

                    }
                });
    }

    private synchronized void initUserRelation(List<UserRelationInfo> list) {

        // Cleared before the empty check, so an empty or failed result leaves no relations;
        // entries rejected by UserUtils.check are skipped.
        clearUserRelation();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (UserRelationInfo info : list) {
            if (!UserUtils.check(info)) {
                continue;
            }
            String userId = info.getUserRelationId();

            UserRelation userRelation = info.getUserRelation();
            // Shield and friend are exclusive: a shielded user is never added as a friend, and a
            // non-shielded user is a friend only when the server marks it as one. Example: shield=true,
            // notify=false records shield and no-notify.
            if (userRelation.isShield()) {
                mShieldCache.put(userId, EMPTY);
            } else if (userRelation.isFriend()) {

                mFriendCache.put(userId, EMPTY);
            }

            //保存不通知的名单
            if (!userRelation.isNotify()) {
                // Independent of the shield and friend branch, so a friend or a shielded user can
                // also be on the no-notify list.
                mUnNotifyCache.put(userId, EMPTY);
            }
        }
    }

    private synchronized void clearUserRelation() {
        mFriendCache.clear();
        mShieldCache.clear();
        mUnNotifyCache.clear();
    }

    private void updateUserRelation(String oId) {
        if (!UserUtils.check(oId)) {
            return;
        }
        String appId = ChatSDKManager.get().getGameContext().getAppId();
        String userId = mUserManger.getCurrentUserId();

        // Arguments are passed in the order friend, shield, notify, with notify the negation of
        // no-notify membership. Example: a friend on the no-notify list is sent as (true, false,
        // false).
        UserRelation userRelation = new UserRelation(isFriend(oId), isShield(oId), !isUnNotify(oId));

        UserRelationInfo userRelationInfo = new UserRelationInfo(appId, userId, oId, userRelation);

        // The result is ignored: after three retries a failure becomes false and the local maps
        // are not rolled back, so they can differ from the server until the next full load.
        ChatCommonManager.getInstance().updateUserRelationList(userRelationInfo)
                .retry(3)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                    }
                });
    }
}
