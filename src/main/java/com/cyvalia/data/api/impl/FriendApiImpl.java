package com.cyvalia.data.api.impl;

import android.text.TextUtils;

import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.data.model.impl.friend.FriendList;
import com.cyvalia.data.model.impl.friend.ShieldFriend;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.UserUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads friend and shield data from UserManager. Every mutating call emits the source id on the
 * friend subject, even when source is empty.
 */
public class FriendApiImpl implements FriendApi {

    private Subject<String> mSubject = PublishSubject.create();

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public Subject getFriendSubject() {
        return this.mSubject;
    }

    @Override
    public boolean isCurrentFriend(final String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        // An empty uid never matches the current user.
        return uid.equals(UserManager.getInstance().getCurrentUserId());
    }

    @Override
    public IFriend getCurrentFriend() {
        return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public IFriend getFriend(String uid) {
        return BaseFriend.wrap(UserManager.getInstance().getUser(uid));
    }

    @Override
    public IFriendList queryFriendList() {
        final List<UserInfo> tmpList = UserManager.getInstance().getUserRelation().getFriendList();
        final int count = tmpList == null ? 0 : tmpList.size();
        final List<IFriend> list = new ArrayList<>(count);

        // A null list gives an empty result. Entries that fail UserUtils.check, and the current
        // user, are left out.
        if (tmpList != null && !tmpList.isEmpty()) {
            for (UserInfo userInfo : tmpList) {
                if (UserUtils.check(userInfo)
                        &&
                    !UserManager.getInstance().isCurrentUser(userInfo.getUserId())) {

                    list.add(BaseFriend.wrap(userInfo));
                }
            }
        }

        return new FriendList(list);
    }

    @Override
    public IFriendList queryNewFriendList() {
        final List<IFriend> friendList = queryNewFriendImpl();
        return new FriendList(friendList);
    }

    @Override
    public IFriendList queryShieldFriendList() {
        final List<IFriend> friendList = queryShieldFriendImpl();
        return new FriendList(friendList);
    }

    @Override
    public IFriendList queryAllFriendList() {
        final List<UserInfo> tmpList = UserManager.getInstance().getUserRelation().getFriendList();
        final int count = tmpList == null ? 0 : tmpList.size();
        final List<UserInfo> shieldTmpList = new ArrayList<>();
        final int shieldCount = shieldTmpList.size();
        final List<IFriend> list = new ArrayList<>(count + shieldCount);

        if (tmpList != null && !tmpList.isEmpty()) {
            for (UserInfo userInfo : tmpList) {
                if (UserUtils.check(userInfo)
                        &&
                        !UserManager.getInstance().isCurrentUser(userInfo.getUserId())) {

                    // Unlike queryFriendList, entries here are wrapped with the flag set to true.
                    list.add(BaseFriend.wrap(userInfo, true));
                }
            }
        }

        for (UserInfo userInfo : shieldTmpList) {
            if (UserUtils.check(userInfo)) {
                list.add(BaseFriend.wrap(userInfo, true));
            }
        }

        return new FriendList(list);
    }

    @Override
    public IFriend queryFriend(String uid) {
        final UserInfo userInfo = UserManager.getInstance().getUser(uid);
        SDKLog.d("getUser","getUser()-queryFriend-uid:"+uid);

        return BaseFriend.wrap(userInfo, true);
    }

    @Override
    public IFriend queryFriend(String uid, int conversationType) {
        final ConversationType ct = ConversationType.fromInt(conversationType);

        // Only single-chat conversation types resolve to a friend; any other type returns null.
        if (ConversationType.SINGLE != ct) {
            return null;
        }

        final UserInfo userInfo = UserManager.getInstance().getUser(uid);
        return BaseFriend.wrap(userInfo, true);
    }

    @Override
    public void acceptFriend(String source) {
        acceptFriendImpl(source);
        mSubject.onNext(source);
    }

    @Override
    public void refuseFriend(String source) {
        refuseFriendImpl(source);
        mSubject.onNext(source);
    }

    @Override
    public void unShieldFriend(String source) {
        unShieldFriendImpl(source);
        mSubject.onNext(source);
    }

    @Override
    public void shieldFriend(String source) {
        shieldFriendImpl(source);
        mSubject.onNext(source);
    }

    @Override
    public boolean isShieldFriend(String source) {
        return isShieldFriendImpl(source);
    }

    private List<IFriend> queryNewFriendImpl() {
        final List<UserInfo> tmpList = new ArrayList<>();

        if (tmpList.isEmpty()){
            return new ArrayList<>();
        }

        final List<IFriend> list = new ArrayList<>(tmpList.size());

        for (final UserInfo userInfo : tmpList) {
            if (UserUtils.check(userInfo)) {
                list.add(BaseFriend.wrapNew(userInfo));
            }
        }
        return  list;
    }

    /**
     * A null shield list gives an empty result. Entries that fail UserUtils.check are dropped, and
     * the rest are wrapped as ShieldFriend.
     */
    private List<IFriend> queryShieldFriendImpl() {
        final List<UserInfo> tmpList = UserManager.getInstance().getUserRelation().getShieldList();

        final int count = tmpList == null ? 0 : tmpList.size();
        final List<IFriend> list = new ArrayList<>(count);

        if (tmpList != null) {
            for (UserInfo userInfo : tmpList) {

                if (UserUtils.check(userInfo)) {
                    list.add(ShieldFriend.wrapShield(userInfo));
                }
            }
        }
        return list;
    }

    private void acceptFriendImpl(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
    }

    private void refuseFriendImpl(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
    }

    /**
     * An empty source leaves the shield list untouched, but unShieldFriend still emits it.
     */
    private void unShieldFriendImpl(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        UserManager.getInstance().getUserRelation().unShield(source);
    }

    private void shieldFriendImpl(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        UserManager.getInstance().getUserRelation().shield(source);
    }

    /**
     * An empty source is never reported as shielded.
     */
    private boolean isShieldFriendImpl(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        return UserManager.getInstance().getUserRelation().isShield(source);
    }

}
