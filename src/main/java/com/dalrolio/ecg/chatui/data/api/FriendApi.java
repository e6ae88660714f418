/*
 * Declares friend data for the chat UI: a subject for friend events, lookups of one friend, four
 * friend-list queries, status checks, and accept, refuse, shield and unshield actions. As with the
 * other APIs, Factory loads the implementation reflectively and falls back to EmptyFriendApi on
 * any Exception.
 */
package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.api.impl.EmptyFriendApi;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import io.reactivex.subjects.Subject;

public interface FriendApi extends BaseApi {
    Subject getFriendSubject();

    IFriend getCurrentFriend();

    IFriend getFriend(String friendId);

    IFriendList queryFriendList();

    IFriendList queryNewFriendList();

    IFriendList queryShieldFriendList();

    IFriendList queryAllFriendList();

    IFriend queryFriend(String friendId);

    /**
     * Overload of the single-argument lookup that also takes an int type.
     */
    IFriend queryFriend(String friendId, int type);

    boolean isCurrentFriend(String friendId);

    boolean isShieldFriend(String friendId);

    void acceptFriend(String friendId);

    void refuseFriend(String friendId);

    void shieldFriend(String friendId);

    void unShieldFriend(String friendId);

    class Factory {
        private static final String CLASS_NAME = "com.cyvalia.data.api.impl.FriendApiImpl";

        public static FriendApi create() {
            try {
                // newInstance needs a public no-argument constructor; without one it throws, and
                // the catch below returns the empty implementation instead.
                return (FriendApi) Class.forName(CLASS_NAME).newInstance();
            } catch (Exception e) {
                return new EmptyFriendApi();
            }
        }
    }
}
