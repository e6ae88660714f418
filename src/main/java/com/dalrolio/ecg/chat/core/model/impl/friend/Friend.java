/*
 * A friend with BaseFriend's behaviour unchanged, built from a UserInfo.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;

public class Friend extends BaseFriend {
    public Friend(UserInfo friend) {
        super(friend);
    }
}
