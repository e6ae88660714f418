/*
 * Holds a list of IFriend and hands out a filtered copy that leaves out null entries and any
 * friend whose isNpc reports a system user. It never reports new friends.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import android.support.annotation.NonNull;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;

import java.util.ArrayList;
import java.util.List;

public class FriendList implements IFriendList {
    @NonNull
    private List<IFriend> friends;

    public FriendList(@NonNull List<IFriend> friends) {
        this.friends = friends;
    }

    @Override
    public List<IFriend> getFriendList() {
        // A new list is built on each call, so callers can change the result without touching the
        // stored list, and kept entries stay in their stored order.
        List<IFriend> list = new ArrayList<>();
        if (friends != null) {
            for (IFriend friend : friends) {
                if (friend == null) {
                    continue;
                }
                if (!friend.isNpc()) {
                    list.add(friend);
                }
            }
        }
        return list;
    }

    @Override
    public boolean hasNewFriend() {
        return false;
    }
}
