/*
 * Alliance channel wrapper over BaseGroup: it reports the ALLIANCE channel type, takes its display
 * name from LanguageManager by a fixed key instead of the channel's group name, and lists no
 * members.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class AllianceGroup extends BaseGroup {
    public AllianceGroup(ECKChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.ALLIANCE;
    }

    @Override
    public String getName() {
        return LanguageManager.getLangKey("115000");
    }

    @Override
    public List<IFriend> getMembers() {
        // A new empty list each time, so the inherited hasMember reports false for this channel.
        return new ArrayList<>();
    }
}
