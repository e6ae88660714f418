/*
 * Request body sent to the relation query as appId and userId; unlike the other bodies, it exposes
 * both values through getters.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the relation query: whose relations to load.
 */
public class UserRelationParams {
    @SerializedName("appId")
    private String appId;
    @SerializedName("userId")
    private String userId;

    public UserRelationParams(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }
}
