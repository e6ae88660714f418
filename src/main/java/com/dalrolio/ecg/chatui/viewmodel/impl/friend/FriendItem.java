/*
 * An ordinary friend row: the base row built with the default type.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;

/**
 * An ordinary friend row.
 */
public class FriendItem extends BaseFriendItem {
    public FriendItem(IFriend friend) {
        super(friend, Type.DEFAULT);
    }
}
