/*
 * Serialized by Gson like the message report: reporterId is sent under userId and reportedUserId
 * under reportUserId, and ChatOperationApiImpl sets the reporter to the current user.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a photo (avatar) report: who reports whom.
 */
public class ReportUserInfo {
    @SerializedName("appId")
    private String appId;
    @SerializedName("userId")
    private String reporterId;
    @SerializedName("reportUserId")
    private String reportedUserId;

    public ReportUserInfo(String appId, String reporterId, String reportedUserId) {
        this.appId = appId;
        this.reporterId = reporterId;
        this.reportedUserId = reportedUserId;
    }
}
