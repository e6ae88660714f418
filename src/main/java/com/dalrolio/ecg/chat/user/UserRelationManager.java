/*
 * Tracks the current user's relations to other users as three sets of IDs: friends, shielded users
 * and users whose notifications are off. initUserRelation fills the sets from the server, and the
 * add and remove calls change them locally; each of those calls then pushes that user's full
 * relation back to the server. Queries answer from the local sets only. Every server call retries
 * three times and then falls back to a default value instead of failing.
 */
package com.dalrolio.ecg.chat.user;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.model.user.UserRelation;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.dalrolio.ecg.chatui.utils.UserUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户关系
 */
public class UserRelationManager {

    private static final String TAG = "UserRelationManager";

    /**
     * Placeholder value that lets a ConcurrentHashMap, which rejects nulls, be used as a set.
     */
    private static final Object EMPTY = new Object();

    private final Map<String, Object> mFriendCache;
    private final Map<String, Object> mShieldCache;
    private final Map<String, Object> mUnNotifyCache;

    private final UserManager mUserManger;

    public UserRelationManager(UserManager manager) {
        mUserManger = manager;
        mFriendCache = new ConcurrentHashMap<>();
        mShieldCache = new ConcurrentHashMap<>();
        mUnNotifyCache = new ConcurrentHashMap<>();
    }

    /**
     * Asynchronous: the sets stay empty until the response is handled on an IO thread.
     */
    public void initUserRelation() {
        loadUserRelationFromNet();
    }

    /**
     * The local set is updated first, so the push that follows already sees the new state. Returns
     * true once the ID passes UserUtil.check, whatever the server later answers; the other add and
     * remove methods work the same way.
     */
    public boolean addFriend(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        mFriendCache.put(userId, EMPTY);
        updateUserRelation(userId);
        return true;
    }

    public boolean removeFriend(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        mFriendCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    public boolean isFriend(String userId) {
        return mFriendCache.containsKey(userId);
    }

    /**
     * When the friend set fails UserUtil.check, this falls back to cached users from UserManager,
     * who need not be friends. Otherwise it returns up to contactListLimitCount users resolved
     * through getUser, in unspecified order.
     */
    public List<UserInfo> getFriendList() {
        if (!UserUtil.check(mFriendCache)) {
            return mUserManger.getUserList();
        }
        int count = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
        List<UserInfo> result = new ArrayList<>(mFriendCache.size());
        for (String key : mFriendCache.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (result.size() < count) {
                result.add(mUserManger.getUser(key));
            } else {
                break;
            }
        }
        return result;
    }

    public boolean shield(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        mShieldCache.put(userId, EMPTY);
        updateUserRelation(userId);
        return true;
    }

    /**
     * unShield, isShield and the reload hold the same monitor, so these two never interleave with
     * a reload's clear-and-fill. The other methods do not take this lock.
     */
    public synchronized boolean unShield(String userId) {
        if (!UserUtil.check(userId) || mShieldCache == null) {
            return false;
        }
        mShieldCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    public synchronized boolean isShield(String userId) {
        if (!UserUtil.check(userId) || mShieldCache == null) {
            return false;
        }
        return mShieldCache.containsKey(userId);
    }

    /**
     * Unlike the friend list, this list has no count limit and no fallback.
     */
    public List<UserInfo> getShieldList() {
        if (!UserUtil.check(mShieldCache)) {
            return new ArrayList<>();
        }
        List<UserInfo> result = new ArrayList<>(mShieldCache.size());
        for (String key : mShieldCache.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            result.add(mUserManger.getUser(key));
        }
        return result;
    }

    public boolean unNotify(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        mUnNotifyCache.put(userId, EMPTY);
        updateUserRelation(userId);
        return true;
    }

    public boolean removUnNotify(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        mUnNotifyCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    public boolean isUnNotify(String userId) {
        return mUnNotifyCache.containsKey(userId);
    }

    private void loadUserRelationFromNet() {
        String appId = ChatCommonManager.getInstance().getAppId();
        String userId = mUserManger.getCurrentUserId();
        UserRelationParams params = new UserRelationParams(appId, userId);
        // After three retries, a failed request becomes an empty list. That list still reaches
        // initUserRelation and clears all three sets.
        ChatApiManager.getInstance().getChatOp().queryUserRelationList(params)
                .retry(3L)
                .onErrorReturnItem(new ArrayList<UserRelationInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<UserRelationInfo>>() {
                    @Override
                    public void accept(List<UserRelationInfo> userRelationInfos) {
                        initUserRelation(userRelationInfos);
                    }
                });
    }

    /**
     * Clears first so the server list fully replaces local state. Shield wins over friend, and
     * only a non-shielded entry with friend set goes into the friend set. Any entry without notify
     * goes into the unNotify set, whether shielded or not.
     */
    private synchronized void initUserRelation(List<UserRelationInfo> list) {
        clearUserRelation();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (UserRelationInfo item : list) {
            if (!UserUtil.check(item)) {
                continue;
            }
            String userRelationId = item.getUserRelationId();
            UserRelation userRelation = item.getUserRelation();
            if (userRelation.isShield()) {
                mShieldCache.put(userRelationId, EMPTY);
            } else if (userRelation.isFriend()) {
                mFriendCache.put(userRelationId, EMPTY);
            }
            if (!userRelation.isNotify()) {
                mUnNotifyCache.put(userRelationId, EMPTY);
            }
        }
    }

    private synchronized void clearUserRelation() {
        mFriendCache.clear();
        mShieldCache.clear();
        mUnNotifyCache.clear();
    }

    /**
     * The pushed relation is rebuilt from the three sets, with notify as the inverse of membership
     * in the unNotify set. For a user who is a friend, not shielded and not in the unNotify set,
     * it sends friend true, shield false, notify true. Locally a user can be both a friend and
     * shielded, which a reload would reduce to shielded only.
     */
    private void updateUserRelation(String userId) {
        if (!UserUtil.check(userId)) {
            return;
        }
        String appId = ChatCommonManager.getInstance().getAppId();
        String currentUserId = mUserManger.getCurrentUserId();
        UserRelation userRelation = new UserRelation(isFriend(userId),
                isShield(userId), !isUnNotify(userId));
        UserRelationInfo userRelationInfo = new UserRelationInfo(appId,
                currentUserId, userId, userRelation);
        ChatApiManager.getInstance().getChatOp().updateUserRelationList(userRelationInfo)
                .retry(3L)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "updateUserRelation result:" + result);
                        }
                    }
                });
    }

}
