/*
 * Global channel wrapper that reports the GLOBAL type and a name from LanguageManager by a fixed
 * key. It can be built without channel data, and then the inherited getChannelId returns null.
 * getMembers returns null rather than a list and hasMember is always false, so callers of
 * getMembers must handle null.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

public class GlobalGroup extends BaseGroup {

    public GlobalGroup() {
        this(null);
    }

    public GlobalGroup(ECKChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.GLOBAL;
    }

    @Override
    public String getName() {
        return LanguageManager.getLangKey("132281");
    }

    @Override
    public List<IFriend> getMembers() {
        return null;
    }

    @Override
    public boolean hasMember() {
        return false;
    }
}
