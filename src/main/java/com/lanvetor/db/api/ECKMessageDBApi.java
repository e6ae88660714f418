package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import io.reactivex.Single;

import java.util.List;

/**
 * DB Api interface for message
 */
public interface ECKMessageDBApi {

    /**
     * Query the current time earlier than the given time message(the number to query limit)
     *
     * @param channel channel
     * @param time    time
     * @param limit   limit
     * @return current time earlier than the given time message(the number to query limit)
     */
    List<MessageInfo> queryMessageListByTime(ChannelInfo channel, long time, int limit);

    /**
     * Query messages of the channel
     *
     * @param channel channel
     * @return list messages
     */
    List<MessageInfo> queryMessageList(ChannelInfo channel);

    /**
     * Insert message to the channel
     *
     * @param channel channel
     * @param message message
     * @return is success
     */
    boolean insertMessage(ChannelInfo channel, MessageInfo message);

    /**
     * Write to the message list
     *
     * @param channel  channel
     * @param messages messages
     * @return is success
     */
    boolean insertMessageList(ChannelInfo channel, MessageInfo[] messages);

    /**
     * insert messages
     *
     * @param channel  channel
     * @param messages messages
     * @return is success
     */
    boolean insertMessageList(ChannelInfo channel, List<MessageInfo> messages);

    /**
     * update message
     *
     * @param channel channel
     * @param message message
     * @return is success
     */
    boolean updateMessage(ChannelInfo channel, MessageInfo message);

    /**
     * Query the current time earlier than the given time message(the number to query limit)(message in the thread pool)
     *
     * @param channel channel
     * @param time    time
     * @param limit   limit
     * @return current time earlier than the given time message(the number to query limit)
     */
    Single<List<MessageInfo>> asyncQueryMessageListByTime(ChannelInfo channel, long time, int limit);

    /**
     * Query message list to the channel(message in the thread pool)
     *
     * @param channel channel
     * @return message in the thread pool
     */
    Single<List<MessageInfo>> asyncQueryMessageList(ChannelInfo channel);

    /**
     * delete message
     *
     * @param channel channel
     * @param message messageInfo
     * @return isSuccess
     */
    boolean deleteMessage(ChannelInfo channel, MessageInfo message);

    /**
     * insert message
     *
     * @param channel channel
     * @param message message
     */
    Single<Boolean> asyncInsertMessage(ChannelInfo channel, MessageInfo message);

    /**
     * Insert the message list(in the thread pool)
     *
     * @param channel  channel
     * @param messages messages
     * @return is success
     */
    Single<Boolean> asyncInsertMessageList(ChannelInfo channel, MessageInfo[] messages);

    /**
     * Write to the message list(in the thread pool)
     *
     * @param channel  channel
     * @param messages messages
     * @return is success
     */
    Single<Boolean> asyncInsertMessageList(ChannelInfo channel, List<MessageInfo> messages);

    /**
     * Update the message(in the thread pool)
     *
     * @param channel channel
     * @param message messageInfo
     * @return isSuccess
     */
    Single<Boolean> asyncUpdateMessage(ChannelInfo channel, MessageInfo message);

    /**
     * delete message(in the thread pool)
     *
     * @param channel channel
     * @param message messageInfo
     * @return isSuccess
     */
    Single<Boolean> asyncDeleteMessage(ChannelInfo channel, MessageInfo message);

    /**
     * Query the system messages of the channel from the database
     *
     * @param channelInfo channelInfo
     * @param beginTime   begin time
     * @return messages
     */
    List<MessageInfo> getSystemMessageFromDB(ChannelInfo channelInfo, long beginTime);

    /**
     * Count the messages of the channel
     *
     * @param channelInfo channelInfo
     * @return message count
     */
    int queryMessageCount(ChannelInfo channelInfo);
}
