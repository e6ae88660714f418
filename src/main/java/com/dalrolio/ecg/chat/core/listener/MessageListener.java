/*
 * Callback contract for chat message events: send, scrolling text, receive, load more and delete.
 * MessageWrapper relays each of these to its registered implementations.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

public interface MessageListener {
    void onMessageSend(ChannelInfo channelInfo, MessageInfo messageInfo);

    void onScrollText(MessageInfo msg);

    void onReceive(ChannelInfo channelInfo);

    void onLoadMore(ChannelInfo channelInfo);

    void onMessageDelete(MessageInfo msg);
}
