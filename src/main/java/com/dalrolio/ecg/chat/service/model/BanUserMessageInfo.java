package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a ban: the user may not send for expiredTime minutes (0 lifts the ban).
 */
public class BanUserMessageInfo {
    @SerializedName("appId")
    private String appId;
    @SerializedName("userId")
    private String operatorId;
    @SerializedName("banUserId")
    private String userId;
    @SerializedName("time")
    private long expiredTime;

    public BanUserMessageInfo(String appId, String operatorId, String userId, long expiredTime) {
        this.appId = appId;
        this.operatorId = operatorId;
        this.userId = userId;
        this.expiredTime = expiredTime;
    }
}
