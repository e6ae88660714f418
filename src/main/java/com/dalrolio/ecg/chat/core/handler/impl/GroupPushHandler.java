/*
 * Applies server pushes about group changes (create, rename, invite, kick, quit, disband) to the
 * local channel. The live path parses the frame into a ChatPushCmd whose data holds a GroupInfo
 * and a tip message, then keeps only plain GROUP channels. It drops quit and disband pushes sent
 * by the current user and passes the rest to GroupHandler together with the message, so the tip
 * reaches the channel. The static methods form a separate path that works on raw maps, copies the
 * group data into the channel and writes its row directly.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.core.handler.model.ChatPushCmd;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.dalrolio.ecg.chatui.utils.UserUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupPushHandler extends GroupHandler implements ChatMessageHandler {
    private static final String TAG = "GroupPushHandler";

    @Override
    public void handlerMessage(@NonNull String cmd, @NonNull JsonObject jsonObject, @NonNull String jsonMessage) {
        // Parsing, the checks and the update all run inside this try. A failure is logged only
        // when debug logging is on, and the push is dropped.
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage: " + jsonMessage + ", \nhandler: " + this);
            }
            ChatPushCmd<GroupEntry> chatPushCmd = JSONHelper.fromJson(jsonObject, new TypeToken<ChatPushCmd<GroupEntry>>() {}.getType());
            if (chatPushCmd == null) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage chatPushCmd: " + chatPushCmd);
            }
            onHandlerGroupPush(cmd, chatPushCmd);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "handlerMessage err:", e);
            }
        }
    }

    /**
     * Entry point after parsing. Each of the checks below ends the call with at most a debug log,
     * so a push missing data, groupInfo or channelId changes nothing.
     */
    public void onHandlerGroupPush(@NonNull String cmd, @NonNull ChatPushCmd<GroupEntry> chatPushCmd) {
        GroupEntry groupEntry = chatPushCmd.getData();
        if (groupEntry == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Group Entry is null");
            }
            return;
        }
        if (groupEntry.groupInfo == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo is null");
            }
            return;
        }
        String channelId = groupEntry.groupInfo.getChannelId();
        int channelType = groupEntry.groupInfo.getChannelType();
        if (TextUtils.isEmpty(channelId)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo channelId(" + channelId + ") is null or channelType(" + channelType + ") not group. ");
            }
            return;
        }

        // Only GROUP passes here. Alliance-management pushes are not applied on this path even
        // with the switch on, so the alliance branches in GroupHandler are never reached from it.
        if (channelType == ChannelType.GROUP.value()) {
            onHandlerGroupPush(cmd, groupEntry.groupInfo, groupEntry.message);
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo channelId(" + channelId + ") is null or channelType(" + channelType + ") not group. ");
            }
        }
    }

    private void onHandlerGroupPush(@NonNull String cmd, @NonNull GroupInfo groupInfo, MessageInfo messageInfo) {
        // An ignored push changes nothing locally, and its tip message is not delivered either.
        if (isIgnoreCmd(cmd, groupInfo, messageInfo)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Ignore cmd: " + cmd + ", groupInfo: " + groupInfo + ", messageInfo: " + messageInfo);
            }
            return;
        }
        updateGroupInfoAndTips(cmd, groupInfo, messageInfo);
    }

    /**
     * Only quit and disband can be ignored, and only when the tip's sender equals the current user
     * id. For example, if current user "u1" quits and the push sender is "u1", the push is
     * skipped, while a push about "u2" leaving is applied. A null current id never matches.
     */
    private boolean isIgnoreCmd(@NonNull String cmd, @NonNull GroupInfo groupInfo, MessageInfo messageInfo) {
        if (!"push.group_v2.quit".equals(cmd) && !"push.group_v2.disband".equals(cmd)) {
            return false;
        }
        String currentUserId = UserManager.getInstance().getCurrentUserId();
        String senderUserId = messageInfo == null ? "" : messageInfo.getSenderUserId();
        return currentUserId != null && currentUserId.equals(senderUserId);
    }

    /**
     * Map-based check for an already decoded message. It returns true for any of the six group
     * push commands and, as a side effect, applies data.groupInfo and data.message to the local
     * channel. The return value reports only that cmd matched, not that anything was updated.
     */
    @Deprecated
    public static boolean isGroupPushCommand(Map<String, Object> map) {
        String cmd = ECKSafe.stringForMapKey(map, "cmd");
        if(TextUtils.isEmpty(cmd)) {
            return false;
        }
        boolean ret = false;
        if(cmd.equals("push.group_v2.create")) {
            ret = true;
        } else if(cmd.equals("push.group_v2.modifyname")) {
            ret = true;
        } else if(cmd.equals("push.group_v2.invite")) {
            ret = true;
        } else if(cmd.equals("push.group_v2.kick")) {
            ret = true;
        } else if(cmd.equals("push.group_v2.quit")) {
            ret = true;
        } else if(cmd.equals("push.group_v2.disband")) {
            ret = true;
        }
        if(ret) {
            Map<String, Object> data = ECKSafe.mapForMapKey(map, "data");
            Map<String, Object> message = ECKSafe.mapForMapKey(data, "message");
            updateLocalChannelInfoByServerData(ECKSafe.mapForMapKey(data, "groupInfo"), message, cmd);
        }
        return ret;
    }

    /**
     * Without a message or cmd, the deleted flag is left as it is. Only the owner, name and
     * members are copied, and then the row is written.
     */
    public static void updateLocalChannelInfoByServerData(Map<String, Object> groupInfo) {
        updateLocalChannelInfoByServerData(groupInfo, null, null);
    }

    public static void updateLocalChannelInfoByServerData(Map<String, Object> groupInfo, Map<String, Object> message, String cmd) {
        if(groupInfo == null) {
            return;
        }
        String channelId = ECKSafe.stringForMapKey(groupInfo, "channelId");
        if(TextUtils.isEmpty(channelId)) {
            return;
        }

        // The type only picks the lookup and the deleted-flag branch. A value other than GROUP is
        // logged when debug logging is on and then processed anyway.
        int channelType = ECKSafe.intForMapKey(groupInfo, "channelType");
        if (ChannelType.GROUP.value() != channelType && SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "changeName服务器返回的普通群聊Channel Type和本地定义的不一样？服务器:" + channelType + "，本地:" + ChannelType.GROUP.value());
        }
        ECKChannelInfoWrapper channelInfo;
        // Uses the same lookup rule as GroupHandler: the alliance table is consulted only with the
        // switch on, and otherwise the lookup uses GROUP.
        if (SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()
                && channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
            channelInfo = ECKChannelInfoWrapperManager.getInstance()
                    .getChannelInfoWrapper(channelId, ChannelType.ALLIANCE_MANAGEMENT_GROUP);
        } else {
            channelInfo = ECKChannelInfoWrapperManager.getInstance()
                    .getChannelInfoWrapper(channelId, ChannelType.GROUP);
        }
        // Unlike GroupHandler, this path never hands the message to the wrapper. It touches the
        // deleted flag only when the switch is on, and it always ends with updateChannel.
        if(channelInfo != null && channelInfo.channelInfo != null) {
            channelInfo.channelInfo.setGroupOwner(ECKSafe.stringForMapKey(groupInfo, "founder"));
            channelInfo.channelInfo.setGroupName(ECKSafe.stringForMapKey(groupInfo, "name"));

            updateGroupMembers(channelInfo, groupInfo);

            // For alliance-management groups with the switch on and a cmd present, the deleted
            // flag is set by the same rules as in GroupHandler. The channel row is then written
            // with updateChannel.
            if(!TextUtils.isEmpty(cmd) && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()
                    && channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
                if(cmd.equals("push.group_v2.disband")) {
                    channelInfo.channelInfo.setDeleted(true);
                } else if(cmd.equals("push.group_v2.kick") || cmd.equals("push.group_v2.quit")) {
                    String senderUserId = ECKSafe.stringForMapKey(message, "senderUserId");
                    String uid = UserManager.getInstance().getCurrentUserId();
                    if(!TextUtils.isEmpty(uid) && uid.equals(senderUserId)) {
                        channelInfo.channelInfo.setDeleted(true);
                    } else {
                        channelInfo.channelInfo.setDeleted(false);
                    }
                } else {
                    channelInfo.channelInfo.setDeleted(false);
                }

                ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo.channelInfo);
            } else {
                ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo.channelInfo);
            }
        }
    }

    /**
     * Builds the member list from raw maps. Each value must itself be a Map, which UserUtil.parse
     * turns into a UserInfo for the entry's key before the upsert. For example, {"u1": {...},
     * "u2": null, "u3": "x"} gives ["u1"]. A failure on one entry is logged and only that member
     * is left out, because the id is added after the upsert. An empty members map leaves the
     * current list unchanged.
     */
    private static void updateGroupMembers(ECKChannelInfoWrapper channelInfo, Map<String, Object> groupInfo) {
        if(channelInfo == null || groupInfo == null || groupInfo.isEmpty()) {
            return;
        }
        Map<String, Object> members = ECKSafe.mapForMapKey(groupInfo, "members");
        if(members.isEmpty()) {
            return;
        }
        List<String> memberList = new ArrayList<>(members.size());
        for(Map.Entry<String, Object> entry : members.entrySet()) {
            try {
                if(entry.getValue() == null) {
                    continue;
                }
                Map user = null;
                if(entry.getValue() instanceof Map) {
                    user = (Map) entry.getValue();
                }
                if(user == null) {
                    continue;
                }
                UserInfo userInfo = UserUtil.parse(entry.getKey(), user);
                UserManager.getInstance().updateOrInsertUserInfo(userInfo);
                memberList.add(entry.getKey());

            } catch (Exception e) {
                SDKLog.e(TAG, "updateGroupMembers-e:" + e.getMessage());
            }
        }
        channelInfo.channelInfo.setMembers(memberList);
    }


    /**
     * Holds the push's data object for the live path. The map path reads the same two keys,
     * "groupInfo" and "message", from under "data".
     */
    static class GroupEntry {
        GroupInfo groupInfo;
        MessageInfo message;
    }
}
