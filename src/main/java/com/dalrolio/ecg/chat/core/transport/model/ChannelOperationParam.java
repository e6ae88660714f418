/*
 * Two Gson-exposed fields, the channel id and its int type, both set once by the constructor.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.Expose;

/**
 * Params of a command on one channel (chat.sdkSetHasReadTimePoint).
 */
public class ChannelOperationParam {
    @Expose
    private String channelId;
    @Expose
    private int channelType;

    public ChannelOperationParam(String channelId, int channelType) {
        this.channelId = channelId;
        this.channelType = channelType;
    }
}
