/*
 * Fallback FriendApi used when the real implementation cannot be created. All single-friend
 * lookups share one placeholder friend whose strings are empty, whose flags are false and whose
 * actions do nothing. All list queries share one list that is always empty. Nothing is ever
 * emitted on the friend subject.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class EmptyFriendApi implements FriendApi {

    /**
     * Never emitted on from this class; subscribers only see items that some caller pushes into
     * it.
     */
    private final Subject subject = PublishSubject.create();
    /**
     * One list serves all four friend-list queries; each getFriendList call returns a fresh empty
     * ArrayList, so changes a caller makes are not kept.
     */
    private final IFriendList list = new IFriendList() {
        @Override
        public List<IFriend> getFriendList() {
            return new ArrayList<>();
        }

        @Override
        public boolean hasNewFriend() {
            return false;
        }
    };

    /**
     * One shared placeholder returned for every id, so lookups for two different ids return the
     * identical object; reading it yields empty strings and false flags, and none of its methods
     * throw.
     */
    private final IFriend friend = new IFriend() {
        @Override
        public String getFriendId() {
            return "";
        }

        @Override
        public Object getFriend() {
            // Unlike the string getters, which return empty strings, this returns null, so code
            // that unwraps the underlying friend object must check for null.
            return null;
        }

        @Override
        public String getVip() {
            return "";
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public boolean isNpc() {
            return false;
        }

        @Override
        public boolean isSVip() {
            return false;
        }

        @Override
        public boolean isAccept() {
            return false;
        }

        @Override
        public boolean isShield() {
            return false;
        }

        @Override
        public void acceptFriend() {

        }

        @Override
        public void refuseFriend() {

        }

        @Override
        public void shieldFriend() {

        }

        @Override
        public void unShieldFriend() {

        }

        @Override
        public void createGroup(List ids) {

        }
    };

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public Subject getFriendSubject() {
        return subject;
    }

    @Override
    public IFriend getCurrentFriend() {
        // Returns the placeholder rather than null, unlike EmptyConversationApi and EmptyGroupApi,
        // so callers get a non-null object even though no friend exists.
        return friend;
    }

    @Override
    public IFriend getFriend(String friendId) {
        return friend;
    }

    @Override
    public IFriendList queryFriendList() {
        return list;
    }

    @Override
    public IFriendList queryNewFriendList() {
        return list;
    }

    @Override
    public IFriendList queryShieldFriendList() {
        return list;
    }

    @Override
    public IFriendList queryAllFriendList() {
        return list;
    }

    @Override
    public IFriend queryFriend(String friendId) {
        return friend;
    }

    @Override
    public IFriend queryFriend(String friendId, int chatType) {
        // The type argument is ignored; every overload returns the same placeholder.
        return friend;
    }

    @Override
    public boolean isCurrentFriend(String friendId) {
        // Every id is reported as neither current nor shielded, which agrees with the
        // placeholder's isAccept and isShield flags.
        return false;
    }

    @Override
    public boolean isShieldFriend(String friendId) {
        return false;
    }

    @Override
    public void acceptFriend(String friendId) {

    }

    @Override
    public void refuseFriend(String friendId) {

    }

    @Override
    public void shieldFriend(String friendId) {

    }

    @Override
    public void unShieldFriend(String friendId) {

    }
}
