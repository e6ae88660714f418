package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * What a group of each channel type allows: only the players' own groups can take new members,
 * be renamed or be left; the special channels and the alliance management group follow the game.
 */
public class GroupCapabilityHelper {

    public static boolean addMemberEnable(ChannelType channelType) {
        return ChannelType.GROUP == channelType;
    }

    public static boolean renameEnable(ChannelType channelType) {
        return ChannelType.GROUP == channelType;
    }

    public static boolean quiteEnable(ChannelType channelType) {
        return ChannelType.GROUP == channelType;
    }
}
