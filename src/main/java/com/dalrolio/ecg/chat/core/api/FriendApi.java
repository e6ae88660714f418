/*
 * Declares the friend operations of the chat core. These cover blocking ("shield") and unblocking
 * users, looking up one friend or lists of alliance members, new, blocked and all friends, and
 * accepting or refusing friend requests. The interface also exposes a change subject. The nested
 * Factory is where the interface is bound to FriendApiImpl.
 */
package com.dalrolio.ecg.chat.core.api;

import android.util.Pair;

import com.dalrolio.ecg.chat.core.api.impl.FriendApiImpl;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.Language;

import io.reactivex.subjects.Subject;

import java.util.List;

public interface FriendApi extends BaseApi {
    void shieldFriend(String userId);

    void unShieldFriend(String userId);

    boolean isShieldFriend(String userId);

    IFriend queryFriend(String userId, ChannelType channelType);

    IFriend queryFriend(String userId);

    List<IFriend> queryFriends(List<String> userIds);

    IFriend getFriend(String userId);

    IFriend getCurrentFriend();

    boolean isCurrentFriend(String userId);

    int queryAllianceMembersCount();

    IFriendList queryAllianceMembers();

    IFriendList queryNewFriendList();

    IFriendList queryFriendList();

    IFriendList queryShieldFriendList();

    IFriendList queryAllFriendList();

    /**
     * Returns both lists in one Pair so a caller gets alliance members and recent friends from a
     * single call.
     */
    Pair<IFriendList, IFriendList> queryAllianceMembersAndRecentFriendList();

    void acceptFriend(String userId);

    void refuseFriend(String userId);

    Subject getFriendSubject();

    int getLordLevel();

    /**
     * Unlike queryFriend, this hands back a Subject instead of a ready value.
     */
    Subject<IFriend> querySingleFriend(String userId);

    Language getLanguage();

    /**
     * Each call to create builds a new FriendApiImpl, so callers that need shared state must keep
     * one instance.
     */
    class Factory {
        public static FriendApi create() {
            return new FriendApiImpl();
        }
    }
}
