package com.dalrolio.ecg.chat.core.transport.channel;

import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * Actions on a single conversation, identified by its channel id together with its type.
 */
public interface ChannelOperationApi {

    /**
     * @param channelId
     * @param channelType
     * @description 删除会话
     */
    void delete(String channelId, ChannelType channelType);

    /**
     * @param channelId
     * @param channelType
     * @return void
     * @description 标记为已读
     */
    void markAsRead(String channelId, ChannelType channelType);

}
