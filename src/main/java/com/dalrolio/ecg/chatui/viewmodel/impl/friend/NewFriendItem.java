/*
 * Friend-request row of the new type; it forwards the accept state and the accept and refuse
 * actions to the wrapped friend.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.INewFriend;

/**
 * A friend request row; accepting and refusing go to the friend.
 */
public class NewFriendItem extends BaseFriendItem implements INewFriend {
    public NewFriendItem(IFriend friend) {
        super(friend, Type.NEW);
    }

    @Override
    public boolean isAccept() {
        // With no friend, the request reads as not accepted and both actions do nothing.
        return friend != null && friend.isAccept();
    }

    @Override
    public void acceptFriend() {
        if (friend != null) {
            friend.acceptFriend();
        }
    }

    @Override
    public void refuseFriend() {
        if (friend != null) {
            friend.refuseFriend();
        }
    }
}
