/*
 * Shield-list row of the shield type; it forwards the shield state and the shield and unshield
 * actions to the wrapped friend.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IShieldFriend;

/**
 * A row of the shield list; shielding and unshielding go to the friend.
 */
public class ShieldFriendItem extends BaseFriendItem implements IShieldFriend {
    public ShieldFriendItem(IFriend friend) {
        super(friend, Type.SHIELD);
    }

    @Override
    public boolean isShield() {
        // With no friend, the row reads as not shielded and both actions do nothing.
        return friend != null && friend.isShield();
    }

    @Override
    public void shieldFriend() {
        if (friend != null) {
            friend.shieldFriend();
        }
    }

    @Override
    public void unShieldFriend() {
        if (friend != null) {
            friend.unShieldFriend();
        }
    }
}
