/*
 * Wraps a GroupApi, built from a transport-level GroupOperationApi, and forwards group create,
 * rename, add-member, remove-member and quit calls to it. It adds two things of its own: a check
 * that a creator id belongs to the current user, and Rx Single wrappers around the synchronous
 * group queries. The string constants are key and action names that sit beside these calls.
 */
package com.dalrolio.ecg.chat.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.Map;

public class GroupManager {
    public static final String GROUP_ARG_TYPE = "group_arg_type";
    public static final String GROUP_ARG_ID = "group_arg_id";
    public static final String GROUP_ARG_CREATOR = "group_arg_creator";
    public static final String GROUP_ARG_NAME = "group_arg_name";
    public static final String ACTION_NAME = "action_name";
    public static final String ACTION_GROUP_CREATE = "group_create";
    public static final String ACTION_GROUP_RENAME = "group_rename";
    public static final String ACTION_GROUP_INVITE = "group_invite";
    public static final String ACTION_GROUP_KICK = "group_kick";
    public static final String GROUP_ARG_MEMBERS = "group_arg_members";
    public static final String ACTION_GROUP_QUIT = "group_quit";

    @NonNull
    private final GroupApi mApi;

    /**
     * The constructor is package-private, so only code in com.dalrolio.ecg.chat.core can build a
     * manager. The GroupApi is built once here through its factory and kept for the manager's
     * lifetime.
     */
    GroupManager(GroupOperationApi api) {
        this.mApi = GroupApi.Factory.create(api);
    }

    @NonNull
    public GroupApi getApi() {
        return mApi;
    }


    /**
     * A null or empty id returns false without consulting ChatApiManager. Any other id is true
     * only when the friend manager reports it as the current user.
     */
    public boolean isCurrentCreator(String creatorId) {
        if (TextUtils.isEmpty(creatorId)) {
            return false;
        }
        return ChatApiManager.getInstance().getFriendManager().isCurrentFriend(creatorId);
    }

    /**
     * GroupApi declares this subject as a raw Subject, so the Map<String, String> element type
     * given here is not checked at compile time.
     */
    public Subject<Map<String, String>> getGroupSubject() {
        return mApi.getGroupSubject();
    }

    /**
     * The query runs when the Single is subscribed, on the subscribing thread, not when this
     * method is called. Each subscription runs the query again, and an exception thrown by
     * queryGroupList reaches the subscriber's onError.
     */
    public Single<IGroupList> querySingleGroupList() {
        return Single.create(new SingleOnSubscribe<IGroupList>() {
            @Override
            public void subscribe(SingleEmitter<IGroupList> e) throws Exception {
                e.onSuccess(mApi.queryGroupList());
            }
        });
    }

    /**
     * This works like querySingleGroupList. The final channelId and channelType are captured and
     * only read when the Single is subscribed.
     */
    public Single<IGroup> querySingleGroup(final String channelId, final ChannelType channelType) {
        return Single.create(new SingleOnSubscribe<IGroup>() {
            @Override
            public void subscribe(SingleEmitter<IGroup> e) throws Exception {
                e.onSuccess(mApi.queryGroup(channelId, channelType));
            }
        });
    }

    /**
     * This and the mutation methods below return nothing here and simply pass their arguments to
     * the GroupApi.
     */
    public void createGroup(String channelName, List<String> memberIdList) {
        mApi.createGroup(channelName, memberIdList);
    }

    public void renameGroup(String channelId, String channelName) {
        mApi.renameGroup(channelId, channelName);
    }

    public void addMembers(String channelId, String channelName, List<String> memberIdList) {
        mApi.addMembers(channelId, channelName, memberIdList);
    }

    public void deleteMembers(String channelId, String channelName, List<String> memberIdList) {
        mApi.deleteMembers(channelId, channelName, memberIdList);
    }

    public void quitGroup(String channelId) {
        mApi.quitGroup(channelId);
    }
}
