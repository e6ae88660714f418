/*
 * Shared logic for the group reply and push handlers, writing server group data into the locally
 * held channel. updateGroupInfoAndTips finds the channel wrapper and copies the owner, name and
 * members into it. For alliance-management groups it also sets the deleted flag. It then either
 * writes the channel row directly or, when a message comes with the update, hands that message to
 * the wrapper and the channel list. updateGroupInfo is the message-free form, and
 * isSupportChannelType is the type gate that subclasses check before calling in.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupHandler {
    private static final String TAG = "GroupHandler";

    /**
     * With no message, the result is stored by updateChannel rather than through the message path.
     */
    protected boolean updateGroupInfo(@NonNull String cmd, @NonNull GroupInfo groInfo) {
        return updateGroupInfoAndTips(cmd, groInfo, null);
    }

    protected boolean updateGroupInfoAndTips(@NonNull String cmd, @NonNull GroupInfo groupInfo, MessageInfo messageInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateGroupInfoAndTips groupInfo: " + groupInfo + ", messageInfo: " + (messageInfo == null ? "null" : messageInfo));
        }
        String channelId = groupInfo.getChannelId();
        int channelType = groupInfo.getChannelType();
        ECKChannelInfoWrapper channelInfoWrapper;
        // The alliance-management lookup is used only when the switch is on. With the switch off,
        // an alliance-type id is looked up as a plain GROUP channel.
        if (SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()
                && channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
            channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance()
                    .getChannelInfoWrapper(channelId, ChannelType.ALLIANCE_MANAGEMENT_GROUP);
        } else {
            channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance()
                    .getChannelInfoWrapper(channelId, ChannelType.GROUP);
        }
        // When no wrapper or channel info is found, nothing changes and false is returned.
        // GroupOperationHandler then sends no listener event.
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            channelInfoWrapper.channelInfo.setGroupOwner(groupInfo.getFounder());
            channelInfoWrapper.channelInfo.setGroupName(groupInfo.getName());

            updateGroupMembers(channelInfoWrapper, groupInfo);
            // This check ignores the switch: the deleted flag is set for every alliance-type group
            // that got a wrapper, whichever lookup found it.
            if (channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
                updateAllianceManagementGroup(cmd, channelInfoWrapper, groupInfo, messageInfo);
            }

            // The two branches persist differently. Without a message, the channel row is written
            // here. With one, the wrapper and the channel list receive the message, and this
            // method does not write the row itself.
            if (messageInfo == null) {
                ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfoWrapper.channelInfo);
            } else {
                channelInfoWrapper.handleServerPushMessageInfo(messageInfo);
                ECKChannelInfoWrapperManager.getInstance().updateChannelListWithLatestMessageInfo(messageInfo);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the channel's whole member list with the ids whose UserInfo is non-null, upserting
     * each of those users first. For example, members {a: userA, b: null} gives ["a"] and stores
     * only userA. A null or empty map leaves the current list untouched, so an update without
     * members never clears it.
     */
    protected void updateGroupMembers(@NonNull ECKChannelInfoWrapper channelInfoWrapper, @NonNull GroupInfo groupInfo) {
        if (groupInfo.getMembers() != null && !groupInfo.getMembers().isEmpty()) {
            List<String> members = new ArrayList<>(groupInfo.getMembers().size());
            for (Map.Entry<String, UserInfo> userInfoEntry : groupInfo.getMembers().entrySet()) {
                if (userInfoEntry.getValue() == null) {
                    continue;
                }
                UserInfo userInfo = userInfoEntry.getValue();
                UserManager.getInstance().updateOrInsertUserInfo(userInfo);
                members.add(userInfoEntry.getKey());
            }

            channelInfoWrapper.channelInfo.setMembers(members);

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateGroupMembers members: " + Arrays.toString(members.toArray()));
            }
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo not has members, groupInfo: " + groupInfo);
            }
        }
    }

    protected void updateAllianceManagementGroup(@NonNull String cmd, @NonNull ECKChannelInfoWrapper channelInfoWrapper,
                                                 @NonNull GroupInfo groupInfo, MessageInfo messageInfo) {
        // Only push command names match here. Reply commands such as "group_v2.kick" fall through
        // to the final else, which clears the flag.
        if ("push.group_v2.disband".equals(cmd)) {
            channelInfoWrapper.channelInfo.setDeleted(true);
        } else if ("push.group_v2.kick".equals(cmd) || "push.group_v2.quit".equals(cmd)) {
            // kick and quit hide the group only when the tip message's sender is the current user.
            // For example, with current user "u1", sender "u1" marks the group deleted, while
            // sender "u2" or a missing message keeps it visible.
            String senderUserId = messageInfo == null ? "" : messageInfo.getSenderUserId();
            String currentUserId = UserManager.getInstance().getCurrentUserId();
            if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(senderUserId)) {
                channelInfoWrapper.channelInfo.setDeleted(true);
            } else {
                channelInfoWrapper.channelInfo.setDeleted(false);
            }
        } else {
            channelInfoWrapper.channelInfo.setDeleted(false);
        }
    }

    /**
     * && binds tighter than ||, so GROUP always passes and ALLIANCE_MANAGEMENT_GROUP passes only
     * with the switch on. Every other type fails.
     */
    protected boolean isSupportChannelType(int channelType) {
        return channelType == ChannelType.GROUP.value() ||
                channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value() &&
                        SwitchManager.get().isSDKVersionAllianceManagerGroupEnable();
    }
}
