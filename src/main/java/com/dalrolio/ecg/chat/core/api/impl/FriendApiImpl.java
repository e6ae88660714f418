package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.api.FriendApi;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.ecg.chatui.utils.UserUtil;

import io.reactivex.subjects.BehaviorSubject;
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
                if (UserUtil.check(userInfo)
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
                if (UserUtil.check(userInfo)
                        &&
                        !UserManager.getInstance().isCurrentUser(userInfo.getUserId())) {

                    // Unlike queryFriendList, entries here are wrapped with the flag set to true.
                    list.add(BaseFriend.wrap(userInfo, true));
                }
            }
        }

        for (UserInfo userInfo : shieldTmpList) {
            if (UserUtil.check(userInfo)) {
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
    public IFriend queryFriend(String uid, ChannelType channelType) {
        // Only single-chat conversation types resolve to a friend; any other type returns null.
        if (ChannelType.SINGLE != channelType) {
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

    @Override
    public List<IFriend> queryFriends(List<String> userIds) {
        final List<IFriend> list = new ArrayList<>();
        if (userIds != null) {
            for (String uid : userIds) {
                list.add(queryFriend(uid));
            }
        }
        return list;
    }

    /**
     * The alliance members as the game or the server last gave them, the current user left out.
     */
    @Override
    public IFriendList queryAllianceMembers() {
        final List<UserInfo> members = AllianceManager.getInstance().getAllianceMembers();
        final List<IFriend> list = new ArrayList<>();
        if (members != null) {
            for (UserInfo userInfo : members) {
                if (UserUtil.check(userInfo)
                        && !UserManager.getInstance().isCurrentUser(userInfo.getUserId())) {
                    list.add(BaseFriend.wrap(userInfo, true));
                }
            }
        }
        return new FriendList(list);
    }

    @Override
    public int queryAllianceMembersCount() {
        return queryAllianceMembers().getFriendList().size();
    }

    /**
     * First the alliance members, then the recent contacts who are not among them.
     */
    @Override
    public Pair<IFriendList, IFriendList> queryAllianceMembersAndRecentFriendList() {
        final IFriendList members = queryAllianceMembers();
        final List<IFriend> recent = new ArrayList<>();
        for (IFriend friend : queryFriendList().getFriendList()) {
            if (AllianceManager.getInstance().getAllianceMember(friend.getFriendId()) == null) {
                recent.add(friend);
            }
        }
        return new Pair<>(members, new FriendList(recent));
    }

    /**
     * Emits the friend at once and again each time the friend subject names this user.
     */
    @Override
    public Subject<IFriend> querySingleFriend(final String userId) {
        final Subject<IFriend> subject = BehaviorSubject.createDefault(queryFriend(userId));
        mSubject.filter(new io.reactivex.functions.Predicate<String>() {
            @Override
            public boolean test(String source) {
                return source != null && source.equals(userId);
            }
        }).subscribe(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(String source) {
                subject.onNext(queryFriend(userId));
            }
        });
        return subject;
    }

    @Override
    public int getLordLevel() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo == null ? 0 : userInfo.getLordLevel();
    }

    @Override
    public Language getLanguage() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        String language = userInfo == null ? null : userInfo.getUserLanguage();
        return Language.from(language == null ? "" : language);
    }

    private List<IFriend> queryNewFriendImpl() {
        final List<UserInfo> tmpList = new ArrayList<>();

        if (tmpList.isEmpty()){
            return new ArrayList<>();
        }

        final List<IFriend> list = new ArrayList<>(tmpList.size());

        for (final UserInfo userInfo : tmpList) {
            if (UserUtil.check(userInfo)) {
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

                if (UserUtil.check(userInfo)) {
                    list.add(BaseFriend.wrapShield(userInfo));
                }
            }
        }
        return list;
    }

    private void acceptFriendImpl(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        UserManager.getInstance().getUserRelation().addFriend(source);
    }

    private void refuseFriendImpl(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        UserManager.getInstance().getUserRelation().removeFriend(source);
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
