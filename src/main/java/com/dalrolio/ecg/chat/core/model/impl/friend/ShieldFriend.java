/*
 * Wraps a UserInfo and passes shield queries and changes for its id to the friend manager held by
 * ChatApiManager.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;

/**
 * A user on the current user's shield list.
 */
public class ShieldFriend extends BaseFriend {
    public ShieldFriend(UserInfo friend) {
        super(friend);
    }

    /**
     * Asked anew on each call rather than cached in this object, so it reflects the manager's
     * current state.
     */
    @Override
    public boolean isShield() {
        return ChatApiManager.getInstance().getFriendManager().isShieldFriend(getFriendId());
    }

    @Override
    public void shieldFriend() {
        ChatApiManager.getInstance().getFriendManager().shieldFriend(getFriendId());
    }

    @Override
    public void unShieldFriend() {
        ChatApiManager.getInstance().getFriendManager().unShieldFriend(getFriendId());
    }
}
