/*
 * Sends group commands under the "group_v2." prefix through ChatTransportManager. Each method
 * debug-logs its arguments and packs them into a GroupOperationParam through one of its
 * constructor overloads. It takes a TimeManager time reading as the request id and sends with no
 * observer. No reply is handled here, and nothing is returned to the caller.
 */
package com.dalrolio.ecg.chat.core.transport.impl;

import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.core.transport.model.GroupOperationParam;

import java.util.Arrays;
import java.util.List;

public class GroupOperationApiImpl implements GroupOperationApi {
    private static final String TAG = "GroupOperationApiImpl";

    @Override
    public void create(String groupName, List<String> memberUids) {
        if (SDKLog.isDebugLoggable()) {
            // memberUids.toArray() is called only when debug logging is on, so a null list fails
            // here only in that case.
            SDKLog.d(TAG, "create groupName: " + groupName + ", memberUidArray: " + Arrays.toString(memberUids.toArray()));
        }
        GroupOperationParam param = new GroupOperationParam(groupName, memberUids);
        long requestId = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.create", requestId, param);
    }

    @Override
    public void changeName(String chanelId, String newGroupName) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "changeName channelId: " + chanelId + ", newName: " + newGroupName);
        }
        // Passes the channel id first and the new name second to the two-string overload.
        GroupOperationParam param = new GroupOperationParam(chanelId, newGroupName);
        long requestId = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.modifyname", requestId, param);
    }

    @Override
    public void invite(String groupName, String chanelId, List<String> memberUids) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "invite groupName: " + groupName + "， channelId: " + chanelId + ", memberUidArray: " + Arrays.toString(memberUids.toArray()));
        }
        // The constructor takes the channel id before the group name, the reverse of this method's
        // parameter order.
        GroupOperationParam param = new GroupOperationParam(chanelId, groupName, memberUids);
        long requestId = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.invite", requestId, param);
    }

    @Override
    public void kick(String chanelId, List<String> memberUids) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "kick channelId: " + chanelId + ", memberUidArray: " + Arrays.toString(memberUids.toArray()));
        }
        // Uses the same three-argument overload as invite, with null in the group-name slot
        // because a kick sends no name.
        GroupOperationParam param = new GroupOperationParam(chanelId, null, memberUids);
        long requestId = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.kick", requestId, param);
    }

    @Override
    public void quit(String chanelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "quit channelId: " + chanelId);
        }
        // quit and disband build the same one-argument param and differ only in the command name
        // they send.
        GroupOperationParam param = new GroupOperationParam(chanelId);
        long requestId = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.quit", requestId, param);
    }

    @Override
    public void disband(String chanelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "disband channelId: " + chanelId);
        }
        GroupOperationParam param = new GroupOperationParam(chanelId);
        long requestId = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.disband", requestId, param);
    }
}
