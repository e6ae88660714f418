/*
 * Exposes friend queries and actions backed by a FriendApi from its factory. Lookups are offered
 * as lazy RxJava Singles, and each one calls the api again on every subscription. Simple checks,
 * counts and the accept, refuse and shield actions call the api at once on the caller's thread.
 * One static helper skips the api and builds a friend from UserManager's user data.
 */
package com.dalrolio.ecg.chat.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.api.FriendApi;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.Language;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

import java.util.List;

public class FriendManager {
    @NonNull
    private final FriendApi mApi;

    FriendManager() {
        super();
        mApi = FriendApi.Factory.create();
    }

    public Subject getFriendSubject() {
        return mApi.getFriendSubject();
    }

    public Language getLanguage() {
        return mApi.getLanguage();
    }

    public int getLordLevel() {
        return mApi.getLordLevel();
    }

    /**
     * A null friend or an empty id returns false without asking the api; otherwise the check goes
     * to the id overload.
     */
    public boolean isCurrentFriend(IFriend friend) {
        if (friend != null && !TextUtils.isEmpty(friend.getFriendId())) {
            return isCurrentFriend(friend.getFriendId());
        }
        return false;
    }

    public boolean isCurrentFriend(String friendId) {
        return mApi.isCurrentFriend(friendId);
    }

    /**
     * Returns null when the api reports no current friend.
     */
    public String getCurrentFriendId() {
        IFriend f = getCurrentFriend();
        if (f != null) {
            return f.getFriendId();
        }
        return null;
    }

    public IFriend getCurrentFriend() {
        return mApi.getCurrentFriend();
    }

    public IFriend getFriend(String friendId) {
        return mApi.getFriend(friendId);
    }

    /**
     * Returns the api's Subject directly rather than wrapping a call in a Single.
     */
    public Subject<IFriend> querySingleFriendSubject(String friendId) {
        return mApi.querySingleFriend(friendId);
    }

    /**
     * Each subscription reruns queryFriendList. An api exception arrives as an error, and a null
     * list as a NullPointerException error, because RxJava 2 emitters do not accept null.
     */
    public Single<IFriendList> querySingleFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryFriendList());
            }
        });
    }

    public Single<IFriendList> querySingleNewFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryNewFriendList());
            }
        });
    }

    public Single<IFriendList> querySingleShieldFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryShieldFriendList());
            }
        });
    }

    public Single<IFriendList> queryAllFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryAllFriendList());
            }
        });
    }

    /**
     * Emits both lists as one Pair from a single api call, so they are fetched together on the
     * subscribing thread.
     */
    public Single<Pair<IFriendList, IFriendList>> queryAllianceMembersAndRecentFriendList() {
        return Single.create(new SingleOnSubscribe<Pair<IFriendList, IFriendList>>() {
            @Override
            public void subscribe(SingleEmitter<Pair<IFriendList, IFriendList>> emitter) throws Exception {
                emitter.onSuccess(mApi.queryAllianceMembersAndRecentFriendList());
            }
        });
    }

    public Single<IFriendList> queryAllianceMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryAllianceMembers());
            }
        });
    }

    /**
     * Synchronous, unlike queryAllianceMembersList; it returns the api's count directly.
     */
    public int queryAllianceMembersCount() {
        return mApi.queryAllianceMembersCount();
    }

    /**
     * Calls the same queryFriendList as querySingleFriendList.
     */
    public Single<IFriendList> queryCacheFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryFriendList());
            }
        });
    }

    /**
     * friendIds is captured by the anonymous class and read at subscription time, so changes to
     * that list made before subscribing affect the query.
     */
    public Single<List<IFriend>> queryFriends(List<String> friendIds) {
        return Single.create(new SingleOnSubscribe<List<IFriend>>() {
            @Override
            public void subscribe(SingleEmitter<List<IFriend>> emitter) throws Exception {
                emitter.onSuccess(mApi.queryFriends(friendIds));
            }
        });
    }

    public Single<IFriend> querySingleFriend(final String uid) {
        return Single.create(new SingleOnSubscribe<IFriend>() {
            @Override
            public void subscribe(SingleEmitter<IFriend> emitter) throws Exception {
                emitter.onSuccess(mApi.queryFriend(uid));
            }
        });
    }

    /**
     * Static and synchronous: it reads the user from UserManager, logs the uid when debug logging
     * is on, and wraps the result with BaseFriend.wrap passing true. No FriendApi call is made.
     */
    public static IFriend querySingleFriendSync(String uid) {
        UserInfo userInfo = UserManager.getInstance().getUser(uid);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d("getUser", "getUser()-queryFriend-uid:" + uid);
        }

        return BaseFriend.wrap(userInfo, true);
    }

    /**
     * Resolves a friend from a channel id and type rather than a user id, under the same Single
     * rules as querySingleFriendList.
     */
    public Single<IFriend> querySingleFriend(final String channelId, final ChannelType type) {
        return Single.create(new SingleOnSubscribe<IFriend>() {
            @Override
            public void subscribe(SingleEmitter<IFriend> emitter) throws Exception {
                emitter.onSuccess(mApi.queryFriend(channelId, type));
            }
        });
    }

    /**
     * Returns nothing; any outcome is left to the api.
     */
    public void acceptFriend(String fid) {
        mApi.acceptFriend(fid);
    }

    public void refuseFriend(String fid) {
        mApi.refuseFriend(fid);
    }

    public void unShieldFriend(String fid) {
        mApi.unShieldFriend(fid);
    }

    public void shieldFriend(String fid) {
        mApi.shieldFriend(fid);
    }

    public boolean isShieldFriend(String fid) {
        return mApi.isShieldFriend(fid);
    }
}
