/*
 * Gson serializes these fields under their SerializedName keys, so the Java names differ from the
 * wire names: reporterId goes out as userId and reportedUserId as reportUserId.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a message report.
 */
public class ReportMessageInfo {
    @SerializedName("appId")
    private String appId;
    @SerializedName("userId")
    private String reporterId;
    @SerializedName("reportUserId")
    private String reportedUserId;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("channelId")
    private String channelId;
    /**
     * Numeric channel type from ChannelType.value(), or 0 when the caller gave none.
     */
    @SerializedName("channelType")
    private int channelType;

    public ReportMessageInfo(String appId, String reporterId, String reportedUserId, String messageId,
                             String channelId, int channelType) {
        this.appId = appId;
        this.reporterId = reporterId;
        this.reportedUserId = reportedUserId;
        this.messageId = messageId;
        this.channelId = channelId;
        this.channelType = channelType;
    }
}
