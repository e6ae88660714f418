/*
 * Callback contract for group events: kick, creation, invite, quit and rename, each keyed by the
 * group id.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.model.channel.ChannelType;

public interface GroupListener {

    void onGroupKick(String groupId, String newDomainId);
    void onGroupCreate(String groupId, ChannelType channelType, String domainId);
    void onGroupInvite(String groupId, String domainId);
    void onGroupQuit(String groupId);
    void onGroupRename(String groupId, String groupName);
}
