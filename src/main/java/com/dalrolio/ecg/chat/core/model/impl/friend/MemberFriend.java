/*
 * Friend wrapper whose getName returns DEFAULT_NAME for a null user or empty name and otherwise
 * uses BaseFriend's alliance-prefixed format.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;

public class MemberFriend extends BaseFriend {
    public MemberFriend(UserInfo friend) {
        super(friend);
    }

    @Override
    public String getName() {
        if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
            return DEFAULT_NAME;
        }
        return super.getName();
    }
}
