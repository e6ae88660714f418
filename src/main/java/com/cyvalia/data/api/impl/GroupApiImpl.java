/*
 * Gives the chat UI its group API on top of the ECK group and channel managers. Queries pick a
 * channel controller by conversation type and wrap it in an IGroup model. Create, rename, invite
 * and quit requests go to ECKGroupManager, and each completion callback publishes an event map on
 * the shared mSubject. The same subject also gets group events that GroupWrapper sends through the
 * GroupListener callbacks between init and destroy. Each event map holds "action_name" and a
 * wrapped "group_arg_id", plus keys that depend on the action.
 */
package com.cyvalia.data.api.impl;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.db.DBManager;
import com.lanvetor.group.ECKGroupManager;
import com.lanvetor.group.ECKGroupManagerListener;
import com.cyvalia.data.model.impl.group.AllianceGroup;
import com.cyvalia.data.model.impl.group.CountryGroup;
import com.cyvalia.data.model.impl.group.CrossGroup;
import com.cyvalia.data.model.impl.group.GlobalGroup;
import com.cyvalia.data.model.impl.group.Group;
import com.cyvalia.data.model.impl.group.GroupList;
import com.cyvalia.data.model.impl.group.LocalGroup;
import com.cyvalia.listener.GroupListener;
import com.cyvalia.listener.GroupWrapper;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.ChannelHelper;
import com.cyvalia.utils.GroupUtils;
import com.cyvalia.utils.WrapUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GroupApiImpl implements GroupApi, GroupListener {
    //TAG
    private String TAG = "GroupApiImpl";

    //监听订阅者
    private Subject<Map<String, String>> mSubject = PublishSubject.create();

    @Override
    public void init() {
        // Registering here is what makes the onGroup* callbacks below receive wrapper events;
        // destroy must be called to stop them.
        GroupWrapper.getInstance().registerGroupListener(this);
    }

    @Override
    public void destroy() {
        GroupWrapper.getInstance().removeGroupListener(this);
    }

    @Override
    public Subject<Map<String, String>> getGroupSubject() {
        // The same PublishSubject is returned on every call, so a subscriber only sees events
        // emitted after it subscribes, and nothing here ever completes it.
        return mSubject;
    }

    @Override
    public IGroupList queryGroupList() {
        // A new list is built on each call from the channels present at that moment; nothing is
        // cached.
        return new GroupList(getGroupListImpl());
    }

    @Override
    public IGroup queryGroup(String conversationId, int conversationType) {
        // Only CROSS, GROUP and SINGLE use conversationId, while COUNTRY, ALLIANCE, GLOBAL and
        // LOCAL ignore it; any type not matched below returns null, so callers must check for it.
        ConversationType type = ConversationType.fromInt(conversationType);
        if (ConversationType.COUNTRY == type) {
            return getCountryGroup();
        } else if (ConversationType.ALLIANCE == type) {
            return getAllianceGroup();
        } else if (ConversationType.GLOBAL == type) {
            return getGlobalGroup();
        } else if (ConversationType.LOCAL == type) {
            return getLocalGroup();
        } else if (ConversationType.CROSS == type) {
            return getCrossGroup(conversationId, type);
        } else if (ConversationType.GROUP == type) {
            return getGroupImpl(conversationId, type);
        } else if (ConversationType.SINGLE == type) {
            return getSingleImpl(conversationId, type);
        }
        return null;
    }

    @Override
    public void createGroup(List<String> members) {
        createGroupImpl(members);
    }

    @Override
    public void renameGroup(String groupId, String name) {
        renameGroupImpl(groupId, name);
    }

    @Override
    public void addMembers(String groupId, List<String> members) {
        addMembersImpl(groupId, members);
    }

    @Override
    public void quitGroup(String groupId) {
        quitGroupImpl(groupId);
    }

    //group event
    @Override
    public void onGroupCreate(String channelId, int type, String creator) {
        HashMap<String, String> hashMap = getActionData(channelId, "group_create");
        // The raw channel-type int is mapped to a ConversationType and sent by its name;
        // createGroupImpl passes ECKChannelType.GROUP.value() here.
        ConversationType conversationType = ECKChannelType.toConversationType(ECKChannelType.fromInt(type));
        hashMap.put("group_arg_type", conversationType.toString());
        hashMap.put("group_arg_creator", creator);
        // PublishSubject delivers onNext on the calling thread, so subscribers run inside the
        // group manager's or wrapper's callback.
        mSubject.onNext(hashMap);
    }

    @Override
    public void onGroupInvite(String channelId, String members) {
        HashMap<String, String> hashMap = getActionData(channelId, "group_invite");
        // When the event comes from addMembersImpl, this string is the invited ids joined by "_".
        hashMap.put("group_arg_members", members);
        mSubject.onNext(hashMap);
    }

    @Override
    public void onGroupRename(String channelId, String name) {
        HashMap<String, String> hashMap = getActionData(channelId, "group_rename");
        hashMap.put("group_arg_name", name);
        mSubject.onNext(hashMap);
    }

    @Override
    public void onGroupKick(String channelId, String members) {
        HashMap<String, String> hashMap = getActionData(channelId, "group_kick");
        hashMap.put("group_arg_members", members);
        mSubject.onNext(hashMap);
    }

    @Override
    public void onGroupQuit(String channelId) {
        HashMap<String, String> hashMap = getActionData(channelId, "group_quit");
        // A quit event holds only the action name and the group id, and it is the same event for a
        // disband as for a member leaving.
        mSubject.onNext(hashMap);
    }

    private HashMap<String, String> getActionData(String channelId, String action) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action_name", action);
        // Subscribers get the id in WrapUtils' wrapped form, not the raw channel id passed in.
        hashMap.put("group_arg_id", WrapUtils.wrapGroupId(channelId));
        return hashMap;
    }

    private void createGroupImpl(List<String> members) {
        // A null or empty list sends no request and emits no event.
        if (members == null || members.isEmpty()) {
            return;
        }
        // The caller's list is copied so that adding the current user does not change it;
        // duplicates are not removed, so an id already in members appears twice.
        ArrayList<String> createGroupIdList = new ArrayList<>(members);
        String myId = UserManager.getInstance().getCurrentUserId();
        createGroupIdList.add(myId);
        // The group name is made from every id, including the current user's.
        String createUserName = GroupUtils.generateGroupName(createGroupIdList);
        ECKGroupManager.getInstance().create(createUserName, createGroupIdList, new ECKGroupManagerListener() {
            @Override
            public void onFinish(String channelId) {
                // An empty channel id means the create failed; it is only logged and no event is
                // emitted.
                if (TextUtils.isEmpty(channelId)) {
                    SDKLog.d(TAG, "创建聊天失败!!!");
                    return;
                }
                // Each controller whose channel id matches is saved to the database before the
                // create event is sent, with the owner taken from its channel info; if none
                // matches, nothing is stored or emitted.
                List<ECKChannelController> list = ECKChannelManager.getInstance().getChannelControllerList();
                for (ECKChannelController controller : list) {
                    if (StringUtils.equals(channelId, controller.channelInfo.getChannelId())) {
                        DBManager.getInstance().insertChannel(controller.channelInfo);
                        onGroupCreate(channelId, ECKChannelType.GROUP.value(), controller.channelInfo.groupOwner);
                    }
                }
            }
        });
    }

    private void renameGroupImpl(String channelId, String name) {
        // An empty id or name means no request is sent.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(name)) {
            return;
        }
        ECKGroupManager.getInstance().changeName(channelId, name, new ECKGroupManagerListener() {
            @Override
            public void onFinish(String channelId) {
                // The parameter channelId hides the outer one, so the event carries the id
                // reported by the manager, while the name is the captured argument.
                onGroupRename(channelId, name);
            }
        });
    }

    private void addMembersImpl(String channelId, List<String> members) {
        if (TextUtils.isEmpty(channelId) || members == null || members.isEmpty()) {
            return;
        }
        ECKGroupManager.getInstance().invite(channelId, members, new ECKGroupManagerListener() {
            @Override
            public void onFinish(String resultId) {
                // Non-empty ids are joined with "_" and null or empty ones are skipped; for
                // example ["a", "", "b"] gives "a", then "a_", then "a_b".
                String argStr = "";
                for (String str : members) {
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(argStr)) {
                        argStr = argStr + "_";
                    }
                    argStr += str;
                }
                // The event uses the requested channelId, not resultId.
                onGroupInvite(channelId, argStr);
            }
        });
    }

    private void quitGroupImpl(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        // Only a GROUP-type controller is looked up; if it or its channel info is missing, nothing
        // is sent.
        ECKChannelController controller = ECKChannelManager.getInstance().getChannelController(channelId, ECKChannelType.GROUP);
        if (controller == null || controller.channelInfo == null) {
            return;
        }
        // StringUtils.equals treats two nulls as equal, so a null current user id and a null owner
        // take the disband path.
        if (StringUtils.equals(UserManager.getInstance().getCurrentUserId(), controller.channelInfo.groupOwner)) {
            //如果是群主则解散
            ECKGroupManager.getInstance().disband(channelId, new ECKGroupManagerListener() {
                @Override
                public void onFinish(String resultId) {
                    onGroupQuit(channelId);
                }
            });
        } else {
            //群成员、离开
            ECKGroupManager.getInstance().quit(channelId, new ECKGroupManagerListener() {
                @Override
                public void onFinish(String resultId) {
                    onGroupQuit(channelId);
                }
            });
        }
    }

    //--------------------------------------获取群数据---------------------------------------
    private List<IGroup> getGroupListImpl() {
        List<IGroup> groupList = new ArrayList<>();
        // Only the channels that WrapUtils.isGroup accepts are kept, and each one is wrapped as a
        // plain Group.
        List<ECKChannelController> list = ChannelHelper.getAllMessageChannel();
        for (ECKChannelController controller : list) {
            if (WrapUtils.isGroup(controller)) {
                groupList.add(new Group(controller));
            }
        }
        return groupList;
    }

    /**
     * Single chats share the Group model with group chats; only the type passed to ChannelHelper
     * differs.
     */
    private IGroup getSingleImpl(String channelId, ConversationType conversationType) {
        ECKChannelController controller = ChannelHelper.getChannel(channelId, conversationType);
        return new Group(controller);
    }

    private IGroup getGroupImpl(String channelId, ConversationType conversationType) {
        ECKChannelController controller = ChannelHelper.getChannel(channelId, conversationType);
        return new Group(controller);
    }

    /**
     * This is public, unlike the other lookups, so it can be called directly with any conversation
     * type.
     */
    public IGroup getCrossGroup(String channelId, ConversationType conversationType) {
        ECKChannelController controller = ChannelHelper.getChannel(channelId, conversationType);
        return new CrossGroup(controller);
    }

    private IGroup getCountryGroup() {
        ECKChannelController controller = ChannelHelper.getCountryChannel();
        return new CountryGroup(controller);
    }

    private IGroup getAllianceGroup() {
        ECKChannelController controller = ChannelHelper.getAllianceChannel();
        return new AllianceGroup(controller);
    }

    /**
     * Local and global groups are built without a channel controller.
     */
    private IGroup getLocalGroup() {
        return new LocalGroup();
    }

    private IGroup getGlobalGroup() {
        return new GlobalGroup();
    }

}
