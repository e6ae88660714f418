/*
 * Wrapper for the alliance management channel: it reports the ALLIANCE_MANAGEMENT_GROUP type and a
 * name from LanguageManager in place of the channel's own group name, and keeps the member lookup,
 * add, rename and quit logic of BaseGroup.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public class AllianceManagementGroup extends BaseGroup {


    public AllianceManagementGroup(ECKChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.ALLIANCE_MANAGEMENT_GROUP;
    }

    @Override
    public String getName() {
        return LanguageManager.getLangKey("alliance_management_group");
    }
}
