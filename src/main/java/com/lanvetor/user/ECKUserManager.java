/*
 * Keeps a process-wide, lazily created registry of user items keyed by user id, including the
 * signed-in user, plus a separate map of shielded users. Sender data from messages arrives as a
 * map, is turned into a user item by wrapUser, and replaces the cached profile only when its
 * lastUpdateTime is newer. The shielded map is filled by a server query that runs on an IO thread
 * and delivers on the main thread, and it can also be edited directly. initRequestBlockUserList
 * and handleMessageSenderInfo both read the current user, so setCurrentUserInfo is expected to run
 * first; otherwise the query sends a null user id and the sender check never matches.
 */
package com.lanvetor.user;

import android.text.TextUtils;

import com.lanvetor.util.ECKSafe;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.manager.ChatCommonManager;
import com.cyvalia.service.model.BaseUserInfo;
import com.cyvalia.service.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class ECKUserManager {

    private static final String TAG = "ECKUserManager";

    /**
     * Cache of user items keyed by user id. ConcurrentHashMap lets the main-thread callback and
     * other callers share it, and it rejects null keys and values.
     */
    private Map<String, ECKUserItem> userItemList = new ConcurrentHashMap<>();
    /**
     * Shielded users keyed by id. Values are whatever callers store; the server query stores
     * ECKUserItem objects.
     */
    private Map<String, Object> blockItemMap = new ConcurrentHashMap<>();
    private ECKUserItem currentUserItem;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ECKUserManager instance;

    private ECKUserManager() {

    }

    public static ECKUserManager getInstance() {
        if (instance == null) {
            synchronized (ECKUserManager.class) {
                if (instance == null) {
                    instance = new ECKUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Wrap Map of User Data To User
     * @param map data
     * @return {@link ECKUserItem}
     */
    private static ECKUserItem wrapUser(String fromId, Map<String, Object> map) {
        try {
            // Returns null for an empty id or for a null or empty map.
            if (TextUtils.isEmpty(fromId) || map == null || map.isEmpty()) {
                return null;
            }
            // Each field below is overwritten only when its key is present, so absent keys leave
            // the new item's info as it starts.
            ECKUserItem userItem = new ECKUserItem(fromId);

            // user name
            if (map.containsKey("userName")) {
                userItem.getUserInfo().userName = ECKSafe.stringForMapKey(map, "userName");
            }

            // last update time
            if (map.containsKey("lastUpdateTime")) {
                userItem.getUserInfo().lastUpdateTime = ECKSafe.longForMapKey(map, "lastUpdateTime");
            }

            // head pic url
            if (map.containsKey("headPicUrl")) {
                userItem.getUserInfo().headPicUrl = ECKSafe.stringForMapKey(map, "headPicUrl");
            }

            // server id
            if (map.containsKey("serverId")) {
                userItem.getUserInfo().serverId = ECKSafe.intForMapKey(map, "serverId");
            }

            // alliance id
            if (map.containsKey("allianceId")) {
                userItem.getUserInfo().allianceId = ECKSafe.stringForMapKey(map, "allianceId");
            }

            // alliance short name
            if (map.containsKey("allianceShortName")) {
                userItem.getUserInfo().allianceShortName = ECKSafe.stringForMapKey(map, "allianceShortName");
            }

            // alliance rank
            if (map.containsKey("allianceRank")) {
                userItem.getUserInfo().allianceRank = ECKSafe.intForMapKey(map, "allianceRank");
            }

            // city level
            if (map.containsKey("cityLevel")) {
                userItem.getUserInfo().cityLevel = ECKSafe.intForMapKey(map,"cityLevel");
            }

            // user language
            if (map.containsKey("userLanguage")) {
                // Unlike the ECKSafe reads, toString is called directly, so a null value under
                // this key throws. The catch below then logs the error and the method returns
                // null; the same applies to extra.
                userItem.getUserInfo().userLanguage = map.get("userLanguage").toString();
            }

            // lord level
            if (map.containsKey("lordLevel")) {
                userItem.getUserInfo().lordLevel = ECKSafe.intForMapKey(map, "lordLevel");
            }

            // extra
            if (map.containsKey("extra")) {
                userItem.getUserInfo().extra = map.get("extra").toString();
            }

            return userItem;
        } catch (Exception e) {
            SDKLog.e(TAG, "wrapUser", e);
        }
        return null;
    }

    public List<ECKUserItem> getUserItemList() {
        // Returns a snapshot list, so callers can iterate or modify it without touching the cache.
        return new ArrayList<>(userItemList.values());
    }

    public void initRequestBlockUserList() {
        // The request carries the current user's id, which is null until setCurrentUserInfo has
        // stored a user.
        final String appId = ChatSDKManager.get().getGameContext().getAppId();
        String currentUserId = getCurrentUserId();
        BaseUserInfo reqBody = new BaseUserInfo(appId, currentUserId);
        ChatCommonManager.getInstance()
                .queryShieldUserList(reqBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<UserInfo> userInfos) {
                        // Each returned user is converted and added by id. Existing entries are
                        // overwritten or kept but never cleared, and onError drops failures
                        // without any effect.
                        if (userInfos != null) {
                            for (UserInfo user:userInfos) {
                                // The server's photo URL becomes headPicUrl and its alliance name
                                // becomes allianceShortName.
                                ECKUserInfo userInfo = new ECKUserInfo(user.getUserId(), user.getUserName(), user.getPhotoUrl(),
                                        user.getLastUpdateTime(), user.getServerId(), user.getCityLevel(), user.getUserLanguage(),
                                        user.getLordLevel(), user.getAllianceId(), user.getAllianceName(), user.getAllianceRank(), user.getExtra());
                                ECKUserItem item = new ECKUserItem(userInfo);
                                blockItemMap.put(userInfo.userId,item);
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public List<Object> getShieldUserList() {
        // Returns a snapshot of the stored values, so later shield or unshield calls do not change
        // a list already returned.
        return new ArrayList<>(blockItemMap.values());
    }

    public void unshieldUserItem(String userId) {
        if (userId == null) {
            return;
        }
        blockItemMap.remove(userId);
    }

    public void shieldUserItem(Object userItem, String userId) {
        if (userItem == null || userId == null) {
            return;
        }
        // The stored object is not checked, and a later call with the same id replaces it.
        blockItemMap.put(userId, userItem);
    }

    public boolean isShieldUser(String userId) {
        if (userId == null) {
            return false;
        }
        return blockItemMap.containsKey(userId);
    }

    public void reset() {

    }


    public void setCurrentUserInfo(ECKUserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.userId)) {
            return;
        }
        // Replaces the current user and overwrites any cached item under the same id, so
        // getUserItem then returns this same item.
        currentUserItem = new ECKUserItem(userInfo);
        userItemList.put(userInfo.userId, currentUserItem);
    }

    public ECKUserItem getCurrentUserItem() {
        return currentUserItem;
    }

    public String getCurrentUserId() {
        if (currentUserItem != null && currentUserItem.getUserInfo() != null) {
            return currentUserItem.getUserInfo().userId;
        }
        return null;
    }

    public int getCurrentUserServerId() {
        if (currentUserItem != null && currentUserItem.getUserInfo() != null) {
            return currentUserItem.getUserInfo().serverId;
        }
        // Returns -1, matching the serverId default, when no current user is set.
        return -1;
    }

    /**
     * Create User With Uid
     */
    private ECKUserItem createUserItemWithUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ECKUserInfo userInfo = new ECKUserInfo(uid);
        ECKUserItem userItem = new ECKUserItem(userInfo);
        // The placeholder is cached immediately, so later lookups for this uid reuse it rather
        // than creating another.
        userItemList.put(uid, userItem);
        return userItem;
    }

    /**
     * Get User Item
     * @param uid userId
     * @return {@link ECKUserItem}
     */
    public ECKUserItem getUserItem(String uid) {
        // For any non-empty uid the result is never null, because a missing id gets a placeholder
        // that is cached and returned.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        // find user from List
        ECKUserItem userItem = userItemList.get(uid);
        if (userItem != null) {
            return userItem;
        }

        // create user
        return createUserItemWithUid(uid);
    }

    public void handleMessageSenderInfo(String fromId, Map<String, Object> map) {
        if (map == null) {
            return;
        }
        if (TextUtils.isEmpty(fromId)) {
            return;
        }
        //check, return if current user
        if (checkCurrentUser(fromId)) {
            return;
        }
        //check, return if no user name is given
        if (!map.containsKey("userName")) {
            return;
        }
        ECKUserItem userItem = wrapUser(fromId, map);
        if (userItem == null || userItem.getUserInfo() == null) {
            return;
        }
        String userName = userItem.getUserInfo().userName;
        long lastUpdateTime = userItem.getUserInfo().lastUpdateTime;
        // A name key that is present but empty is also rejected.
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        // originalItem is never null here, because fromId is non-empty and getUserItem creates a
        // placeholder when no item exists.
        ECKUserItem originalItem = getUserItem(fromId);
        // Example: with a cached time of 200, incoming 150 returns here while incoming 300
        // proceeds. A map without lastUpdateTime gives 0, which never passes against a cached time
        // of 0 or more.
        if (originalItem != null && originalItem.getUserInfo() != null
                && originalItem.getUserInfo().lastUpdateTime >= lastUpdateTime) {
            return;
        }
        // Updates the cached info in place, so every holder of originalItem sees the new profile.
        // The freshly wrapped item is the one passed to saveUserInfoToDB.
        originalItem.getUserInfo().updateWithUserInfo(userItem.getUserInfo());
        userItem.saveUserInfoToDB();
    }

    /**
     * Returns false when there is no current user or its id is empty, so a sender can match only a
     * real current id.
     */
    private boolean checkCurrentUser(String uid) {
        if (currentUserItem == null || currentUserItem.getUserInfo() == null) {
            return false;
        }
        if (TextUtils.isEmpty(currentUserItem.getUserInfo().userId)) {
            return false;
        }
        return currentUserItem.getUserInfo().userId.equals(uid);
    }

    /**
     * Joins the user names for the given ids, in list order, separated by commas, and skips
     * empty-string ids. Elements must be non-null. Example: ids a, "" and b, named Ann and Bob,
     * give "Ann,Bob".
     */
    public String createNameStr(ArrayList<String> userIdList){
        String createNameStr="";
        for (int i = 0; i < userIdList.size(); i++) {
            if(!userIdList.get(i).equals("")){
                String id = userIdList.get(i);
                ECKUserInfo userInfo=null;
                // Scans every cached item for a matching id, so the cost grows with the cache size
                // for each id in the list.
                for (ECKUserItem userItem :userItemList.values()){
                    ECKUserInfo user = userItem.getUserInfo();
                    if (user != null && StringUtils.equals(user.userId,id)){
                        userInfo=user;
                    }
                }
                if(userInfo==null){
                    // An id not yet cached gets a placeholder here, which stays in the cache and
                    // contributes whatever name its info holds.
                    ECKUserItem userItem = getUserItem(id);
                    if(userItem!=null){
                        userInfo=userItem.getUserInfo();
                    }
                }
                if (userInfo!=null) {
                    // The separator depends only on whether the result is still empty, so a
                    // leading empty name is absorbed: names "" then Bob give "Bob", while Ann then
                    // "" give "Ann,".
                    if(!createNameStr.equals("")){
                        createNameStr+=","+userInfo.userName;
                    }else {
                        createNameStr=userInfo.userName;
                    }
                }
            }

        }
        return createNameStr;
    }
}
