package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.lanvetor.channel.ECKChannelInfoWrapper;

/**
 * A conversation of any channel type without its own rules.
 */
public class Conversation extends BaseConversation {

    public Conversation(ECKChannelInfoWrapper channelController) {
        super(channelController);
    }

    public Conversation(ECKChannelInfoWrapper channelController, boolean hasMoreData) {
        super(channelController, hasMoreData);
    }
}
