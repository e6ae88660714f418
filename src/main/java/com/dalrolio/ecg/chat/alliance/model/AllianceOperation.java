package com.dalrolio.ecg.chat.alliance.model;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * A member's alliance level change: the member, the old level and the new level.
 */
public class AllianceOperation {

    private final UserInfo user;
    private final int oldValue;
    private final int newValue;

    public AllianceOperation(UserInfo user, int oldValue, int newValue) {
        this.user = user;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public UserInfo getUser() {
        return user;
    }

    public int getOldValue() {
        return oldValue;
    }

    public int getNewValue() {
        return newValue;
    }
}
