/*
 * Wraps an ECKChannelInfoWrapper as an IGroup whose channel id, name and member ids come from its
 * channelInfo. Subclasses supply getChannelType, and each capability check asks
 * GroupCapabilityHelper about that type; the add and rename checks also require GroupHelper to
 * report the current user as owner of the channel. Add, rename and quit calls first check the
 * matching capability, then they and deleteMembers forward the request with this channel's id to
 * the group manager of ChatApiManager rather than changing local state.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroup implements IGroup<ECKChannelInfoWrapper> {
    private final String TAG = "BaseGroup";
    protected ECKChannelInfoWrapper group;

    public BaseGroup(ECKChannelInfoWrapper group) {
        this.group = group;
    }

    @Override
    public ECKChannelInfoWrapper getGroup() {
        return group;
    }

    @Override
    public String getChannelId() {
        // A null wrapper, as GlobalGroup and LocalGroup build with their no-argument constructors,
        // or a null channelInfo gives a null id.
        if (group == null || group.channelInfo == null) {
            return null;
        }
        return group.channelInfo.getChannelId();
    }

    @Override
    public String getName() {
        if (group == null || group.channelInfo == null) {
            return null;
        }
        return group.channelInfo.getGroupName();
    }

    @Override
    public boolean hasMember() {
        List<IFriend> members = getMembers();

        // GlobalGroup and LocalGroup return null from getMembers, so the null check keeps this
        // false instead of throwing.
        return members != null && !members.isEmpty();
    }

    @Override
    public List<IFriend> getMembers() {
        List<IFriend> members = new ArrayList<>();
        if (group == null || group.channelInfo == null) {
            return members;
        }
        ChannelInfo channelInfo = group.channelInfo;
        // No member ids yields an empty list, never null.
        if (channelInfo.getMembers() == null || channelInfo.getMembers().isEmpty()) {
            return members;
        }
        // Only members whose user info is already known are listed
        for (String uid : channelInfo.getMembers()) {
            UserInfo info = UserManager.getInstance().getUser(uid);
            if (UserUtil.check(info)) {
                // Each member is wrapped with isMember set, so it becomes a MemberFriend; e.g.
                // three ids of which one fails UserUtil.check give a two-entry list.
                members.add(BaseFriend.wrap(info, true));
            }
        }
        return members;
    }

    @Override
    public boolean addMemberEnable() {
        return GroupCapabilityHelper.addMemberEnable(getChannelType()) && GroupHelper.isGroupOwner(group.channelInfo.getChannelId());
    }

    @Override
    public boolean deleteMemberEnable() {
        return GroupCapabilityHelper.addMemberEnable(getChannelType()) && GroupHelper.isGroupOwner(group.channelInfo.getChannelId());
    }

    @Override
    public void addMember(String uid) {
        // A single uid goes through addMembers with an empty message id, which repeats the
        // capability check before sending.
        if (TextUtils.isEmpty(uid) || !addMemberEnable()) {
            return;
        }
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        addMembers("", uids);
    }

    @Override
    public void addMembers(String msgId, List<String> uids) {
        if (uids == null || uids.isEmpty() || !addMemberEnable()) {
            return;
        }
        // The message id and this group's channel id are passed along unchanged with the uid list.
        ChatApiManager.getInstance().getGroupManager().addMembers(msgId, getChannelId(), uids);
    }

    @Override
    public void deleteMembers(String msgId, List<String> uids) {
        if (uids == null || uids.isEmpty()) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().deleteMembers(msgId, getChannelId(), uids);
    }

    @Override
    public boolean renameEnable() {
        return GroupCapabilityHelper.renameEnable(getChannelType()) && GroupHelper.isGroupOwner(group.channelInfo.getChannelId());
    }

    @Override
    public void renameGroup(String newName) {
        // Callers without rename rights and empty names are ignored without any result being
        // reported.
        if (!renameEnable() || TextUtils.isEmpty(newName)) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().renameGroup(getChannelId(), newName);
    }

    @Override
    public boolean quitEnable() {
        // Leaving depends only on the channel type, not on ownership.
        return GroupCapabilityHelper.quiteEnable(getChannelType());
    }

    @Override
    public void quitGroup() {
        if (!quitEnable()) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().quitGroup(getChannelId());
    }
}
