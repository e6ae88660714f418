/*
 * Handles the server's group_v2 command results. Each one is parsed into a ChatResultCmd holding a
 * GroupInfo, then checked for a channel id and a supported type before anything is applied.
 * Create, rename, kick and invite update the local channel through GroupHandler, while quit and
 * disband delete it. Only when that local step succeeds is the matching GroupListener method
 * called, so listeners see state that is already stored.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.core.handler.model.ChatResultCmd;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class GroupOperationHandler extends GroupHandler implements ChatMessageHandler {
    private static final String TAG = "GroupOperationHandler";

    @Override
    public void handlerMessage(@NonNull String cmd, @NonNull JsonObject jsonObject, @NonNull String jsonMessage) {
        // Parsing, the local updates and the listener calls all run inside this try. An exception
        // from any of them, a listener's included, is swallowed and logged only when debug logging
        // is on.
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage: " + jsonMessage + ", \nhandler: " + this);
            }
            ChatResultCmd<GroupInfo> chatResultCmd = JSONHelper.fromJson(jsonObject, new TypeToken<ChatResultCmd<GroupInfo>>() {
            }.getType());
            if (chatResultCmd == null) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage chatResultCmd: " + chatResultCmd);
            }
            onHandlerGroupResult(cmd, chatResultCmd);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "handlerMessage err:", e);
            }
        }
    }

    private void onHandlerGroupResult(@NonNull String cmd, @NonNull ChatResultCmd<GroupInfo> chatResultCmd) {
        GroupInfo groupInfo = chatResultCmd.getData();
        if (groupInfo == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo is null");
            }
            return;
        }
        String channelId = groupInfo.getChannelId();
        int channelType = groupInfo.getChannelType();
        // Both conditions must hold before any write. An empty id gives nothing to look up, and
        // isSupportChannelType lets alliance groups through only with the switch on.
        if (TextUtils.isEmpty(channelId) || !isSupportChannelType(channelType)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo channelId(" + channelId + ") is null or channelType(" + channelType + ") is not support. ");
            }
            return;
        }

        boolean success = false;
        // A command routed here but not listed below leaves success false, so nothing is stored or
        // notified.
        switch (cmd) {
            case "group_v2.create":
            case "group_v2.modifyname":
            case "group_v2.kick":
            case "group_v2.invite":
                success = updateGroupInfo(cmd, groupInfo);
                break;
            case "group_v2.quit":
            case "group_v2.disband":
                success = deleteChannelInfoFromGroupInfo(groupInfo);
                break;
            default:
                break;
        }

        if (success) {
            notifyGroupEvent(cmd, groupInfo);
        }
    }

    /**
     * Listeners are reached only when the group API object also implements GroupListener.
     * Otherwise the update stays local and no event is raised.
     */
    private void notifyGroupEvent(@NonNull String cmd, @NonNull GroupInfo groupInfo) {
        GroupApi groupApi = ChatApiManager.getInstance().getGroupManager().getApi();
        if (!(groupApi instanceof GroupListener)) {
            return;
        }
        GroupListener groupListener = (GroupListener) groupApi;
        switch (cmd) {
            case "group_v2.create":
                // The create event always carries ChannelType.GROUP, whatever type groupInfo
                // holds.
                groupListener.onGroupCreate(groupInfo.getChannelId(), ChannelType.GROUP, groupInfo.getFounder());
                break;
            case "group_v2.modifyname":
                groupListener.onGroupRename(groupInfo.getChannelId(), groupInfo.getName());
                break;
            case "group_v2.kick": {
                // With a null member map, the listener receives an empty string and GroupHelper is
                // not called.
                String failMembers = groupInfo.getMembers() != null ? GroupHelper.generateGroupMember(groupInfo) : "";
                groupListener.onGroupKick(groupInfo.getChannelId(), failMembers);
            }
            break;
            case "group_v2.invite": {
                String failMembers = groupInfo.getMembers() != null ? GroupHelper.generateGroupMember(groupInfo) : "";
                groupListener.onGroupInvite(groupInfo.getChannelId(), failMembers);
            }
            break;
            case "group_v2.quit":
            // quit and disband both report as onGroupQuit, because in both cases the local channel
            // has just been deleted.
            case "group_v2.disband":
                groupListener.onGroupQuit(groupInfo.getChannelId());
                break;
            default:
                break;
        }
    }

    /**
     * Always returns true, so quit and disband always notify. Deletion goes through
     * deleteNormalGroupChannel for both supported types.
     */
    private boolean deleteChannelInfoFromGroupInfo(@NonNull GroupInfo groupInfo) {
        ECKChannelInfoWrapperManager.getInstance().deleteNormalGroupChannel(groupInfo.getChannelId());
        return true;
    }
}
