/*
 * Events one channel wrapper reports: message received, send confirmed by the server, history load
 * done and whether more may remain.
 */
package com.lanvetor.channel;

import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public interface ECKChannelListener {
    void receiveMessage(MessageInfo messageInfo);

    void sendMessageSuccess(MessageInfo messageInfo);

    void loadHistoryMessageFinish(String channelId, ChannelType channelType, boolean hasMoreHistoryMessage);

}
