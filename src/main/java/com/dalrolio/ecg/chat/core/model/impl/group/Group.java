/*
 * Plain group chat wrapper that adds only the GROUP channel type to BaseGroup, so its name,
 * members and owner-gated add and rename, along with quit, all use the shared logic.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public class Group extends BaseGroup {
    public Group(ECKChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.GROUP;
    }

}
