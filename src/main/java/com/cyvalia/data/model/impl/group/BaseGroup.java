/*
 * Adapts an ECKChannelController to the chat UI's IGroup contract. The id and name come from the
 * controller's channelInfo and are null when either one is missing. Members are resolved from
 * channelInfo.memberUids through UserManager and wrapped as group members. Each mutating call
 * first checks a permission method built on getType(), which subclasses supply. It then forwards
 * the group id to the ChatApiManager group API; a failed check returns silently.
 */
package com.cyvalia.data.model.impl.group;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.UserUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.GroupType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroup implements IGroup<ECKChannelController> {
    private String TAG = BaseGroup.class.getSimpleName();
    protected ECKChannelController group;

    public BaseGroup(ECKChannelController group) {
        this.group = group;
    }

    @Override
    public ECKChannelController getGroup() {
        return group;
    }

    @Override
    public String getGroupId() {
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
        return group.channelInfo.groupName;
    }

    @Override
    public boolean hasMember() {
        // Builds the full member list just to test whether it is empty, so ids whose users fail
        // UserUtils.check do not count.
        List<IFriend> members = getMembers();
        return !(members == null || members.isEmpty());
    }

    @Override
    public List<IFriend> getMembers() {
        // A new list is built on each call; a missing controller, channelInfo or id list gives an
        // empty list rather than null.
        List<IFriend> friends = new ArrayList<>();
        if (group == null || group.channelInfo == null) {
            return friends;
        }
        ECKChannelInfo groupInfo = group.channelInfo;
        if (groupInfo.memberUids == null || groupInfo.memberUids.isEmpty()) {
            return friends;
        }
        for (String member : groupInfo.memberUids) {
            UserInfo user = UserManager.getInstance().getUser(member);
            // Users that fail UserUtils.check are dropped, so the list can be shorter than
            // memberUids; for example, three ids with one unknown user give two entries.
            if (UserUtils.check(user)) {
                friends.add(BaseFriend.wrap(user, true));
            }
        }
        return friends;
    }

    @Override
    public boolean addMemberEnable() {
        return GroupType.GROUP == getType();
    }

    @Override
    public void addMember(String uid) {
        // The single id is wrapped in a one-element list and sent through addMembers, which
        // repeats the type check before calling the API.
        if (TextUtils.isEmpty(uid) || !addMemberEnable()) {
            return;
        }
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        addMembers(uids);
    }

    @Override
    public void addMembers(List<String> uids) {
        if (uids == null || uids.isEmpty() || !addMemberEnable()) {
            return;
        }
        ChatApiManager.getInstance().getGroup().addMembers(getGroupId(), uids);
    }

    @Override
    public boolean renameEnable() {
        return GroupType.GROUP == getType();
    }

    @Override
    public void renameGroup(String newName) {
        if (!renameEnable() || TextUtils.isEmpty(newName)) {
            return;
        }
        ChatApiManager.getInstance().getGroup().renameGroup(getGroupId(), newName);
    }

    @Override
    public boolean quiteEnable() {
        // Leaving is allowed for every group type except COUNTRY and ALLIANCE, while adding and
        // renaming need GROUP.
        return GroupType.COUNTRY != getType() && GroupType.ALLIANCE != getType();
    }

    @Override
    public void quiteGroup() {
        if (!quiteEnable()) {
            return;
        }
        SDKLog.d(TAG, "quiteGroup-getGroupId():" + getGroupId());
        ChatApiManager.getInstance().getGroup().quitGroup(getGroupId());
    }
}
