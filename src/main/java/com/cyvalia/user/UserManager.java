/*
 * Holds the signed-in user and an in-memory cache of other users' profiles, backed by the user
 * table of the local database. Lookups go current user, then cache, then database, with an
 * uncached placeholder when nothing is found; updates merge into the existing object. It owns a
 * UserRelationManager created with a reference back to this manager, and init starts that
 * manager's server load, which is built from the current user id at the time init runs.
 */
package com.cyvalia.user;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.utils.UserUtils;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {

    private static final String TAG = "UserManager";

    public static UserManager getInstance() {
        // Holder-class singleton: the instance is created when getInstance first loads the holder
        // class, and class loading makes that happen once.
        return Instance.instance;
    }

    private static class Instance {
        public static final UserManager instance = new UserManager();
    }

    private UserManager() {

    }

    /**
     * 缓存非关系用户
     */
    private final Map<String, UserInfo> mUserCache;

    /**
     * 当前用户
     */
    private UserInfo mCurrentUser;

    /**
     * 用户关系管理
     */
    private final UserRelationManager mUserRelation;

    {
        // Runs before the constructor body and hands this still-constructing manager to the
        // relation manager, whose constructor only stores it.
        mUserRelation = new UserRelationManager(this);
        mUserCache = new ConcurrentHashMap<>();
    }

    public void init() {
        mUserRelation.initUserRelation();
    }

    public String getCurrentUserId() {
        UserInfo currentUser = getCurrentUser();
        return currentUser != null ? currentUser.getUserId() : null;
    }

    public int getCurrentUserServerId() {

        UserInfo currentUser = getCurrentUser();
        // -1 here and an empty alliance id mean no current user, while getCurrentUserId returns
        // null in that case.
        return currentUser != null ? currentUser.getServerId() : -1;
    }

    public String getCurrentUserAllianceId() {

        UserInfo currentUser = getCurrentUser();
        return currentUser != null ? currentUser.getAllianceId() : "";
    }

    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserInfo userInfo) {
        mCurrentUser = userInfo;
    }

    public boolean isCurrentUser(String userId) {

        if (!UserUtils.check(userId)) {
            return false;
        }
        return userId.equals(getCurrentUserId());
    }

    public UserInfo getUser(String userId) {

        // Order: an id rejected by UserUtils.check gives null, the current user comes back as is,
        // then the cache, then the database.
        if (!UserUtils.check(userId)) {
            return null;
        }

        if (isCurrentUser(userId)) {
            return getCurrentUser();
        }

        UserInfo userInfo = null;

        if (mUserCache.containsKey(userId)) {
            return mUserCache.get(userId);
        } else {
            // A database hit is cached; a miss returns a fresh placeholder that is not cached, so
            // the next lookup for the same id queries the database again.
            userInfo = ECKDBManager.getInstance().getUserDB().queryUser(userId);

            if (userInfo != null) {
                mUserCache.put(userId, userInfo);
            } else {
                userInfo = createTemUser(userId);
            }
        }

        return userInfo;
    }

    public void updateOrInsertUser(UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        String userId = userInfo.getUserId();
        if (isCurrentUser(userId)) {
            // When no current user is set yet, the incoming object becomes the current user and
            // then merges into itself.
            if (mCurrentUser == null) {
                mCurrentUser = userInfo;
            }
            mCurrentUser.updateOrInsert(userInfo);

        } else {
            // getUser returns null only when UserUtils.check rejects the id, and then the incoming
            // object itself is merged and cached; otherwise a placeholder becomes cached here
            // after merging.
            UserInfo cache = getUser(userId);
            if (cache == null) {
                cache = userInfo;
            }
            cache.updateOrInsert(userInfo);
            mUserCache.put(userId, cache);
        }
    }

    public UserRelationManager getUserRelation() {
        return mUserRelation;
    }

    private UserInfo createTemUser(String userId) {

        UserInfo info = new UserInfo(userId);
        //不做数据库操作

        return info;
    }

    /**
     * Package-private list used as the friend-list fallback: valid cached users in map iteration
     * order, capped at the configured limit. Example: a limit of 50 with 80 valid cached users
     * returns the first 50 reached.
     */
    List<UserInfo> getUserList() {
        int limitCount = ChatUIManager.get().getConfig().getLimitCount();
        List<UserInfo> res = new ArrayList<>(mUserCache.size());
        for (Map.Entry<String, UserInfo> info : mUserCache.entrySet()) {
            if (!UserUtils.check(info.getValue())) {
                continue;
            }
            if (res.size() >= limitCount) {
                break;
            }
            res.add(info.getValue());
        }
        return res;
    }
}
