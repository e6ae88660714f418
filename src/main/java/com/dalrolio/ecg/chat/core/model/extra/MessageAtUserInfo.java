/*
 * Holds one mention's user id and name, both exposed to Gson. The two-argument constructor always
 * makes a single-user mention.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

/**
 * A user mentioned ("@") in a message; isAtAll 1 mentions everyone.
 */
public class MessageAtUserInfo {
    @Expose private String userId;
    @Expose private String userName;
    @Expose private int isAtAll;

    /**
     * Passes isAtAll 0, so isAtAll() returns false.
     */
    public MessageAtUserInfo(String userId, String userName) {
        this(userId, userName, 0);
    }

    public MessageAtUserInfo(String userId, String userName, int isAtAll) {
        this.userId = userId;
        this.userName = userName;
        this.isAtAll = isAtAll;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Any stored value other than 1, such as 0 or 2, reads as false.
     */
    public boolean isAtAll() {
        return isAtAll == 1;
    }
}
