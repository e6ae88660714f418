/*
 * Wraps the friends of a stored IFriendList into IFriendView rows, tagging each row with the Type
 * chosen when the list was set. It also reports whether the list has new friends, answering false
 * while no list is stored.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.support.annotation.Nullable;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.List;

public class FriendListViewHelper {

    @Nullable private IFriendList friendList;
    @Nullable private IFriendView.Type type;


    /**
     * The one-argument form always resets the type to DEFAULT, replacing any type set earlier.
     */
    public void setFriendList(IFriendList friendList) {
        this.friendList = friendList;
        this.type = IFriendView.Type.DEFAULT;
    }

    public void setFriendList(IFriendList friendList, IFriendView.Type type) {
        this.friendList = friendList;
        this.type = type;
    }

    public boolean hasNewFriend() {
        if (friendList == null) {
            return false;
        }
        return friendList.hasNewFriend();
    }

    /**
     * Returns a fresh list in source order; a missing list or null friend collection gives an
     * empty list, and each row receives the same stored type.
     */
    public List<IFriendView> getFriendList() {

        if (friendList == null || friendList.getFriendList() == null) {
            return new ArrayList<>();
        }

        int length = friendList.getFriendList().size();
        List<IFriendView> items = new ArrayList<>(length);
        for (IFriend item : friendList.getFriendList()) {
            items.add(BaseFriendItem.wrap(item, type));
        }

        return items;
    }
}
