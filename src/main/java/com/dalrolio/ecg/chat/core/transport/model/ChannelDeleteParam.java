package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.Expose;

/**
 * Params of chat.sdkSetLastTimePoint, which deletes a conversation on the server.
 */
public class ChannelDeleteParam {
    @Expose
    private String channelId;
    @Expose
    private int channelType;

    public ChannelDeleteParam(String channelId, int channelType) {
        this.channelId = channelId;
        this.channelType = channelType;
    }
}
