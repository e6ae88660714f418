/*
 * Serves group chat queries and commands for the chat core, and republishes group events to
 * observers. Commands such as create, rename, invite, kick and quit check their arguments and then
 * forward to the injected GroupOperationApi; a call with missing input ends silently and sends no
 * request. Group events arrive through the GroupListener callbacks and become flat string maps
 * pushed onto one PublishSubject, so a subscriber sees only events emitted after it subscribed.
 * Queries build IGroup wrappers around channel info from ECKChannelInfoWrapperManager or
 * ConversationHelper, choosing the wrapper class from the channel type and from SwitchManager
 * switches.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.impl.group.AllianceGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.AllianceManagementGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.CountryGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.GlobalGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.Group;
import com.dalrolio.ecg.chat.core.model.impl.group.GroupList;
import com.dalrolio.ecg.chat.core.model.impl.group.LocalGroup;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GroupApiImpl implements GroupApi, GroupListener {
    private static final String TAG = "GroupApiImpl";
    /**
     * Shared stream of group event maps. Each map carries "action_name" and "group_arg_id" plus
     * keys for that action, and every key and value is a string.
     */
    private final Subject<Map<String, String>> mSubject;
    private final GroupOperationApi mOperationApi;

    public GroupApiImpl(GroupOperationApi operationApi) {
        mOperationApi = operationApi;
        mSubject = PublishSubject.create();
    }

    @Override
    public Subject<Map<String, String>> getGroupSubject() {
        return mSubject;
    }

    @Override
    public IGroupList queryGroupList() {
        return new GroupList(getGroupListImpl());
    }


    /**
     * Picks the IGroup subtype by channel type; country, alliance, global and local groups ignore
     * target. An alliance management request whose feature switch is off falls through to a plain
     * Group built from the channel lookup, as does any type not listed.
     */
    @Override
    public IGroup queryGroup(String target, ChannelType channelType) {

        if (ChannelType.COUNTRY == channelType) {
            return getCountryGroup();
        } else if (ChannelType.ALLIANCE == channelType) {
            return getAllianceGroup();
        } else if (ChannelType.GLOBAL == channelType) {
            return getGlobalGroup();
        } else if (ChannelType.LOCAL == channelType) {
            return getLocalGroup();
        } else if (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            return getAllianceGroupImpl(target, channelType);
        } else if (ChannelType.GROUP == channelType) {
            return getGroupImpl(target, channelType);
        } else if (ChannelType.SINGLE == channelType) {
            return getSingleImpl(target, channelType);
        }

        return new Group(ConversationHelper.getChannel(target, channelType));
    }

    @Override
    public void createGroup(String name, List<String> uids) {
        createGroupImpl(name, uids);
    }

    @Override
    public void renameGroup(String gid, String newName) {
        renameGroupImpl(gid, newName);
    }

    @Override
    public void addMembers(String who, String gid, List<String> members) {
        addMembersImpl(who, gid, members);
    }

    @Override
    public void deleteMembers(String who, String gid, List<String> members) {
        deleteMembersImpl(who, gid, members);
    }

    @Override
    public void quitGroup(String gid) {
        quitGroupImpl(gid);
    }


    @Override
    public void init() {

    }

    @Override
    public void onGroupCreate(String gid, ChannelType type, String creatorUid) {
        // Starts from the common keys. The enum's numeric value is stored as text, so a type whose
        // value() is 3 becomes "3".
        HashMap<String, String> map = getActionData(gid, "group_create");
        map.put("group_arg_type", type.value() + "");
        map.put("group_arg_creator", creatorUid);
        mSubject.onNext(map);
    }

    @Override
    public void onGroupInvite(String gid, String members) {
        HashMap<String, String> map = getActionData(gid, "group_invite");
        map.put("group_arg_members", members);
        mSubject.onNext(map);
    }

    @Override
    public void onGroupRename(String gid, String newName) {
        HashMap<String, String> map = getActionData(gid, "group_rename");
        map.put("group_arg_name", newName);
        mSubject.onNext(map);
    }

    @Override
    public void onGroupKick(String gid, String members) {
        HashMap<String, String> map = getActionData(gid, "group_kick");
        map.put("group_arg_members", members);
        mSubject.onNext(map);
    }

    @Override
    public void onGroupQuit(String gid) {
        HashMap<String, String> map = getActionData(gid, "group_quit");
        mSubject.onNext(map);
    }

    /**
     * Builds a new map for each event, so maps already handed to subscribers are not altered by
     * later events.
     */
    private HashMap<String, String> getActionData(String gid, String actionName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action_name", actionName);
        map.put("group_arg_id", gid);
        return map;
    }

    @Override
    public void destroy() {

    }

    //------------------------------impl------------------------------
    private void createGroupImpl(String targetId, List<String> uids) {
        // Nothing is requested for a null or empty list, so a group is never created with only the
        // current user in it.
        if (uids == null || uids.isEmpty()) {
            return;
        }
        // Copies into a new list so the caller's list is not changed, then appends the current
        // user: uids [a, b] become members [a, b, current user].
        List<String> members = new ArrayList<>(uids);
        members.add(UserManager.getInstance().getCurrentUserId());

        // With the version 180 switch on, the first argument is sent as the group name. Otherwise
        // a name is generated from the full member list, which includes the current user.
        String name = SwitchManager.get().isSDKVersion180Enable()
                ? targetId : GroupHelper.generateGroupName(members);
        mOperationApi.create(name, members);
    }

    private void renameGroupImpl(String gid, String newName) {
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(newName)) {
            return;
        }
        mOperationApi.changeName(gid, newName);
    }

    private void addMembersImpl(String who, String gid, List<String> member) {
        if (TextUtils.isEmpty(gid) || member == null || member.isEmpty()) {
            return;
        }
        mOperationApi.invite(who, gid, member);
    }

    private void deleteMembersImpl(String who, String gid, List<String> members) {
        if (TextUtils.isEmpty(gid) || members == null || members.isEmpty()) {
            return;
        }
        mOperationApi.kick(gid, members);
    }

    private void quitGroupImpl(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        // The group's channel info decides between disband and quit. A group unknown locally, or
        // one without channel info, produces no request.
        ECKChannelInfoWrapper wrapper = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(gid, ChannelType.GROUP);
        if (wrapper == null || wrapper.channelInfo == null) {
            return;
        }


        String jid = UserManager.getInstance().getCurrentUserId();
        String groupOwner = wrapper.channelInfo.getGroupOwner();
        // The owner disbands the whole group; any other member only leaves it.
        if (StringUtils.equals(jid, groupOwner)) {
            mOperationApi.disband(gid);
        } else {
            mOperationApi.quit(gid);
        }

    }

    /**
     * Scans every known channel. It keeps regular groups, and it keeps alliance management groups
     * only when the switch allows them and the channel is not deleted.
     */
    private List<IGroup> getGroupListImpl() {
        List<IGroup> result = new ArrayList<>();
        List<ECKChannelInfoWrapper> wrappers = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrappers();
        for (ECKChannelInfoWrapper wrapper : wrappers) {
            if (GroupHelper.isGroup(wrapper)) {
                result.add(new Group(wrapper));
            } else if (ConversationHelper.isAllianceManagementGroup(wrapper)
                    && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()
                    && !wrapper.channelInfo.isDeleted()) {
                // Inserting at index 0 puts alliance management groups ahead of regular ones, in
                // reverse scan order: wrappers G1, A1, G2, A2 yield A2, A1, G1, G2.
                result.add(0, new AllianceManagementGroup(wrapper));
            }
        }
        return result;
    }

    private IGroup getSingleImpl(String target, ChannelType channelType) {
        return new Group(ConversationHelper.getChannel(target, channelType));
    }

    private IGroup getGroupImpl(String target, ChannelType channelType) {
        return new Group(ConversationHelper.getChannel(target, channelType));
    }

    private IGroup getAllianceGroupImpl(String target, ChannelType channelType) {
        return new AllianceManagementGroup(ConversationHelper.getChannel(target, channelType));
    }

    /**
     * Country and alliance groups wrap the fixed channels that ConversationHelper returns for
     * them. Local and global groups are built here without any channel info.
     */
    private IGroup getCountryGroup() {
        return new CountryGroup(ConversationHelper.getCountryChannel());
    }

    private IGroup getAllianceGroup() {
        return new AllianceGroup(ConversationHelper.getAllianceChannel());
    }

    private IGroup getLocalGroup() {
        return new LocalGroup();
    }

    private IGroup getGlobalGroup() {
        return new GlobalGroup();
    }

}
