/*
 * Declares the group operations used by GroupManager: listing groups, looking one up by channel id
 * and type, and create, rename, add-member, remove-member and quit. A change subject is exposed as
 * well.
 */
package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.api.impl.GroupApiImpl;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.subjects.Subject;

import java.util.List;

public interface GroupApi extends BaseApi {

    IGroupList queryGroupList();

    IGroup queryGroup(String channelId,ChannelType channelType);

    void createGroup(String channelName, List<String> memberIdList);

    void renameGroup(String channelId, String channelName);

    void addMembers(String channelId, String channelName, List<String> memberIdList);

    void deleteMembers(String channelId, String channelName, List<String> memberIdList);

    void quitGroup(String channelId);

    /**
     * This is a raw Subject, so its element type is left to the implementation.
     */
    Subject getGroupSubject();


    /**
     * The factory takes the transport API that GroupApiImpl is built on and returns a new instance
     * on each call.
     */
    class Factory {
        public static GroupApi create(GroupOperationApi transportApi) {
            return new GroupApiImpl(transportApi);
        }
    }
}
