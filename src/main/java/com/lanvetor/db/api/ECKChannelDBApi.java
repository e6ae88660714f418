package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;

import java.util.List;

/**
 * DB Api interface for channel
 */
public interface ECKChannelDBApi {

    /**
     * Query the last message for the channel
     *
     * @param channel channel
     * @return messageInfo
     */
    MessageInfo queryLastMessage(ChannelInfo channel);

    /**
     * Query the at earliest message for the channel
     *
     * @param channel channel
     * @return messageInfo
     */
    MessageInfo queryEarliestAtMessage(ChannelInfo channel);

    /**
     * Query channel
     *
     * @param channelId channelId
     * @param type      channel type
     * @return channel
     */
    ChannelInfo queryChannel(String channelId, ChannelType type);

    /**
     * Query channel list
     *
     * @return list
     */
    List<ChannelInfo> queryChannelList();

    /**
     * insert channel
     *
     * @param channel channel
     * @return is success
     */
    boolean insertChannel(ChannelInfo channel);

    /**
     * update channel
     *
     * @param channel channel
     * @return is success
     */
    boolean updateChannel(ChannelInfo channel);

    /**
     * delete channel
     *
     * @param channel channel
     * @return is success
     */
    boolean deleteChannel(ChannelInfo channel);

    /**
     * Query the last message for the channel
     *
     * @param channel channel
     * @return single<messageInfo>
     */
    Single<MessageInfo> asyncQueryLastMessage(ChannelInfo channel);

    /**
     * Query channel
     *
     * @param channelId channelId
     * @param type      channel type
     * @return single<channel>
     */
    Single<ChannelInfo> asyncQueryChannel(String channelId, ChannelType type);

    /**
     * Query channel list
     *
     * @return single<list>
     */
    Single<List<ChannelInfo>> asyncQueryChannelList();

    /**
     * insert channel
     *
     * @param channel channel
     * @return single<isSuccess>
     */
    Single<Boolean> asyncInsertChannel(ChannelInfo channel);

    /**
     * update channel
     *
     * @param channel channel
     * @return single<isSuccess>
     */
    Single<Boolean> asyncUpdateChannel(ChannelInfo channel);

    /**
     * delete channel
     *
     * @param channel channel
     * @return single<isSuccess>
     */
    Single<Boolean> asyncDeleteChannel(ChannelInfo channel);
}
