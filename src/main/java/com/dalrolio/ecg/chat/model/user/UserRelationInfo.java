/*
 * Pairs an app id and two user ids with a nested UserRelation, mapped to the JSON keys appId,
 * userId, relationUserId and userRelation.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * One relation of userId (the current user) to relationUserId, as kept on the server.
 */
public class UserRelationInfo {
    @SerializedName("appId")
    private String appId;
    @SerializedName("userId")
    private String userId;
    @SerializedName("relationUserId")
    private String relationUserId;
    @SerializedName("userRelation")
    private UserRelation userRelation;

    public UserRelationInfo(String appId, String userId, String relationUserId, UserRelation userRelation) {
        this.appId = appId;
        this.userId = userId;
        this.relationUserId = relationUserId;
        this.userRelation = userRelation;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The getter's name differs from the field's: it returns relationUserId, the other user's id.
     */
    public String getUserRelationId() {
        return relationUserId;
    }

    public UserRelation getUserRelation() {
        return userRelation;
    }

    @Override
    public String toString() {
        // Leaves out appId and prints the nested relation through UserRelation.toString, or the
        // text null when it is absent.
        return "UserRelationInfo{userId=" + userId + ", relationUserId=" + relationUserId + ", " + userRelation + '}';
    }
}
