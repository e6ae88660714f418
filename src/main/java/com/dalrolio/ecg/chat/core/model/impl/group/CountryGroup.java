/*
 * Country channel wrapper that reports the COUNTRY type and returns a new empty member list on
 * each call, so hasMember is false. Its name, channel id and capabilities come from BaseGroup and
 * the wrapped channel info.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;

public class CountryGroup extends BaseGroup {
    public CountryGroup(ECKChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.COUNTRY;
    }

    @Override
    public List<IFriend> getMembers() {
        return new ArrayList<>();
    }
}
