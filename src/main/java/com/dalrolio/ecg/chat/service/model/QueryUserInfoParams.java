/*
 * Request body for a user lookup: userId carries the asking user and userIds the users to look up,
 * and ChatOperationApiImpl fills userIds with one id.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the user-info query.
 */
public class QueryUserInfoParams {
    @SerializedName("appId")
    private String appId;
    @SerializedName("userId")
    private String userId;
    @SerializedName("userIds")
    private List<String> userIds;

    public QueryUserInfoParams(String appId, String userId, List<String> userIds) {
        this.appId = appId;
        this.userId = userId;
        this.userIds = userIds;
    }
}
