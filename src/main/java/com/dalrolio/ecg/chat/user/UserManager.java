/*
 * Keeps the signed-in user and a process-wide cache of other users' profiles. The cache is filled
 * from the alliance member list, the local user database and incoming server data. Lookups try the
 * current user, then alliance members, then the in-memory cache, then the database, and fall back
 * to a bare user that holds only the ID. An incoming profile is merged field by field into the
 * cached object only when its update time is newer, and the merged object is then written to the
 * database asynchronously. The class also owns the UserRelationManager, which reads the current
 * user ID and the cached user list from here.
 */
package com.dalrolio.ecg.chat.user;

import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.dalrolio.ecg.chatui.utils.UserUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户管理器
 */
public class UserManager {

    private static final String TAG = "UserManager";

    /**
     * Set only through setCurrentUser; until then the current-user getters return null, -1 or "".
     */
    private UserInfo mCurrentUser;
    private long mBanToTime;

    private final UserRelationManager mUserRelation = new UserRelationManager(this);
    /**
     * A ConcurrentHashMap keyed by user ID, so it rejects null keys and null values.
     */
    private final Map<String, UserInfo> mUserCache = new ConcurrentHashMap<>();

    /**
     * Holder class: the JVM creates the single instance on the first getInstance call, and class
     * initialization makes that happen once, even across threads.
     */
    private static class Instance {
        public static final UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return Instance.instance;
    }

    private UserManager() {

    }

    /**
     * Only starts the relation load from the server. The request reads the current user ID at that
     * moment, so a call before setCurrentUser sends a null ID.
     */
    public void init() {
        mUserRelation.initUserRelation();
    }

    public String getCurrentUserId() {
        UserInfo userInfo = getCurrentUser();
        return userInfo != null ? userInfo.getUserId() : null;
    }

    public int getCurrentUserServerId() {
        UserInfo userInfo = getCurrentUser();
        return userInfo != null ? userInfo.getServerId() : -1;
    }

    public String getCurrentUserAllianceId() {
        UserInfo userInfo = getCurrentUser();
        return userInfo != null ? userInfo.getAllianceId() : "";
    }

    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserInfo mCurrentUser) {
        this.mCurrentUser = mCurrentUser;
    }

    public boolean isCurrentUser(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        return userId.equals(getCurrentUserId());
    }

    public UserInfo getUser(String userId) {
        return getUser(userId, true);
    }

    /**
     * An alliance hit is used only when it has a non-empty name; a record without one falls
     * through to the cache and the database. Database hits are cached. The temporary user returned
     * on a full miss is not cached, so a later call queries the database again.
     */
    public UserInfo getUser(String userId, boolean isFindInAllianceMemberList) {
        if (!UserUtil.check(userId)) {
            return null;
        }
        if (isCurrentUser(userId)) {
            return getCurrentUser();
        }
        //优先到联盟成员列表缓存里找
        if (isFindInAllianceMemberList) {
            UserInfo user = AllianceManager.getInstance().getAllianceMember(userId);
            if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                return user;
            }
        }

        if (mUserCache.containsKey(userId)) {
            return mUserCache.get(userId);
        } else {
            UserInfo user = ECKDBManager.getInstance().getUserDB().queryUser(userId);
            if (user != null) {
                mUserCache.put(userId, user);
                return user;
            }
            return createTemUser(userId);
        }
    }

    /**
     * Merges into the existing object instead of replacing it, so any caller holding that instance
     * sees the new fields. For other users, getUser is called with false to skip the alliance
     * list. The merge target is then the cached, database or temporary copy, and that copy is
     * stored in the cache.
     */
    public void updateOrInsertUserInfo(UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        String userId = userInfo.getUserId();
        if (isCurrentUser(userId)) {
            if (mCurrentUser == null) {
                mCurrentUser = userInfo;
            }
            updateOrInsert(mCurrentUser, userInfo);
        } else {
            UserInfo user = getUser(userId, false);
            if (user == null) {
                user = userInfo;
            }
            updateOrInsert(user, userInfo);
            mUserCache.put(userId, user);
        }
    }

    /**
     * target must be non-null and have the same user ID as source. Nothing changes unless source
     * is strictly newer: with target time 100, a source time of 100 is ignored, while a source
     * time of 150 is merged and sets the time to 150.
     */
    public void updateOrInsert(UserInfo target, UserInfo source) {
        if (source == null || TextUtils.isEmpty(source.getUserId())) {
            return;
        }
        if (!source.getUserId().equals(target.getUserId())) {
            return;
        }
        if (source.getLastUpdateTime() <= target.getLastUpdateTime()) {
            return;
        }
        //通用属性
        if (source.getUserName() != null) {
            target.setUserName(source.getUserName());
        }
        if (source.getPhotoUrl() != null) {
            target.setPhotoUrl(source.getPhotoUrl());
        }
        // The numeric fields have no null state, so they are always copied, even when the source
        // left them at a default. Only the object fields keep their old value when the source has
        // null.
        target.setServerId(source.getServerId());
        target.setCityLevel(source.getCityLevel());
        target.setLordLevel(source.getLordLevel());
        if (source.getUserLanguage() != null) {
            target.setUserLanguage(source.getUserLanguage());
        }
        //联盟属性:前提联盟ID或名字不为空，才能更新
        if (source.getAllianceId() != null) {
            target.setAllianceId(source.getAllianceId());
        }
        if (source.getAllianceName() != null) {
            target.setAllianceName(source.getAllianceName());
        }

        target.setAllianceRank(source.getAllianceRank());

        if (source.getExtra() != null) {
            target.setExtra(source.getExtra());
        }

        target.setLastUpdateTime(source.getLastUpdateTime());

        // The write runs asynchronously and its result is only logged, and only when debug logging
        // is on. The in-memory merge has already happened by then.
        ECKDBManager.getInstance().getUserDB().asyncUpdateOrInsertUser(target).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "asyncUpdateOrInsertUser result:" + aBoolean);
                }
            }
        });
    }

    public UserRelationManager getUserRelation() {
        return mUserRelation;
    }

    private UserInfo createTemUser(String userId) {
        return new UserInfo(userId);
    }

    /**
     * Returns at most contactListLimitCount users that pass UserUtil.check, in the map's
     * unspecified iteration order; a limit of zero or below gives an empty list. It is
     * package-private for the friend-list fallback in UserRelationManager.
     */
    List<UserInfo> getUserList() {
        int count = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
        List<UserInfo> result = new ArrayList<>(mUserCache.size());
        for (Map.Entry<String, UserInfo> entry : mUserCache.entrySet()) {
            if (!UserUtil.check(entry.getValue())) {
                continue;
            }
            if (result.size() < count) {
                result.add(entry.getValue());
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty input, but an empty list when every item is skipped. Each
     * item's nested "userInfo" map is parsed and merged into the cache and the database before the
     * user is added, and items that parse to null are dropped.
     */
    public static List<UserInfo> parseUserInfo(List<Map<String, Object>> participants) {
        if (participants == null || participants.size() < 1) {
            return null;
        }
        List<UserInfo> list = new ArrayList<>();
        for (Map<String, Object> item : participants) {
            if (item == null || item.size() < 1) {
                continue;
            }
            Map<String, Object> userInfoMap = ECKSafe.mapForMapKey(item, "userInfo");
            String userId = ECKSafe.stringForMapKey(userInfoMap, "userId");
            com.dalrolio.chat.common.model.UserInfo userInfo = UserUtil.parse(userId, userInfoMap);
            UserManager.getInstance().updateOrInsertUserInfo(userInfo);
            if (userInfo == null) {
                continue;
            }
            list.add(userInfo);
        }
        return list;
    }

    /**
     * With cacheOnly, users go straight into the cache and overwrite any entry without the
     * update-time check; a user with a null ID throws, because the map rejects null keys.
     * Otherwise the users go only to the database on an IO thread, the cache is not touched, and
     * the outcome is ignored.
     */
    public void insertUsers(final List<UserInfo> users, boolean cacheOnly) {
        if (cacheOnly) {
            int len = users.size();
            UserInfo user;
            for (int i = 0; i < len; i++) {
                user = users.get(i);
                mUserCache.put(user.getUserId(), user);
            }
            return;
        }
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "users.size: " + users.size());
                e.onSuccess(DBManager.getInstance().insertUsers(users));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Stored as given; apart from the getter, nothing in this class reads it.
     */
    public void setBanToTime(long mBanToTime) {
        this.mBanToTime = mBanToTime;
    }

    public long getBanToTime() {
        return mBanToTime;
    }
}
