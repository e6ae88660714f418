/*
 * A conversation whose channel type is fixed to BATTLE and whose delete capability is switched
 * off, while everything else comes from BaseConversation.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * The battle channel: always listed, never deleted.
 */
public class BattleConversion extends BaseConversation {

    public BattleConversion(ECKChannelInfoWrapper channelController, boolean hasMoreData) {
        super(channelController, hasMoreData);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.BATTLE;
    }

    @Override
    public boolean isDeleteEnable() {
        return false;
    }
}
