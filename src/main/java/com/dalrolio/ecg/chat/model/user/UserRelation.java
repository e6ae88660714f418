/*
 * Three flags read from the JSON keys friend, shield and notify. The class has no setters, only
 * getters and a toString for logs.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * How the current user stands to another user: friend, shielded, and whether that user's
 * messages notify.
 */
public class UserRelation {
    @SerializedName("friend")
    private boolean friend;
    @SerializedName("shield")
    private boolean shield;
    @SerializedName("notify")
    private boolean notify;

    /**
     * The three flags are independent of each other; for example, friend and shield can both be
     * true.
     */
    public UserRelation(boolean friend, boolean shield, boolean notify) {
        this.friend = friend;
        this.shield = shield;
        this.notify = notify;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isShield() {
        return shield;
    }

    public boolean isNotify() {
        return notify;
    }

    /**
     * Also printed inside UserRelationInfo.toString.
     */
    @Override
    public String toString() {
        return "UserRelation{friend=" + friend + ", shield=" + shield + ", notify=" + notify + '}';
    }
}
