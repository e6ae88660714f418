package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.user.UserManager;

/**
 * A user who asked to become the current user's friend; accepting makes the two friends.
 */
public class NewFriend extends BaseFriend {
    public NewFriend(UserInfo friend) {
        super(friend);
    }

    @Override
    public boolean isAccept() {
        return UserManager.getInstance().getUserRelation().isFriend(getFriendId());
    }

    @Override
    public void acceptFriend() {
        ChatApiManager.getInstance().getFriendManager().acceptFriend(getFriendId());
    }

    @Override
    public void refuseFriend() {
        ChatApiManager.getInstance().getFriendManager().refuseFriend(getFriendId());
    }
}
