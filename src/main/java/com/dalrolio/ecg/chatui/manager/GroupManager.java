/*
 * Fronts GroupApi for group chat screens. It queries the group list and single groups, wrapping
 * the models in GroupListItem or GroupItem views, and passes create, rename, add-member and quit
 * actions straight to the API. Queries call the API at once and wrap the result with Single.just,
 * and the Observable forms only convert those Singles. getGroupSubject exposes the API's subject
 * of string maps. Creator checks go through ChatApiManager, not GroupApi.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.viewmodel.IGroupListView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.viewmodel.impl.group.GroupItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.group.GroupListItem;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.Map;

public class GroupManager {
    /**
     * Public string keys and values for other code; nothing in this class reads them.
     */
    public static final String ACTION_NAME = "action_name";

    public static final String ACTION_GROUP_CREATE = "group_create";
    public static final String ACTION_GROUP_RENAME = "group_rename";
    public static final String ACTION_GROUP_INVITE = "group_invite";
    public static final String ACTION_GROUP_KICK = "group_kick";
    public static final String ACTION_GROUP_QUIT = "group_quit";

    public static final String GROUP_ARG_ID = "group_arg_id";
    public static final String GROUP_ARG_TYPE = "group_arg_type";
    public static final String GROUP_ARG_NAME = "group_arg_name";
    public static final String GROUP_ARG_CREATOR = "group_arg_creator";
    public static final String GROUP_ARG_MEMBERS = "group_arg_members";

    private GroupApi mApi = GroupApi.Factory.create();

    GroupManager() {

    }

    /**
     * A null or empty creator id is never current. Any other id is checked by calling
     * isCurrentFriend on the object from ChatApiManager.getInstance().getFriend().
     */
    public boolean isCurrentCreator(String creatorId) {
        if (TextUtils.isEmpty(creatorId)) {
            return false;
        }
        return ChatApiManager.getInstance().getFriend().isCurrentFriend(creatorId);
    }

    /**
     * Returned without wrapping, so subscribers work directly on the API's subject of
     * string-to-string maps.
     */
    public Subject<Map<String, String>> getGroupSubject() {
        checkApi();
        return mApi.getGroupSubject();
    }

    /**
     * Same eager pattern as the friend queries: the API runs on this call, and a null list makes
     * Single.just throw.
     */
    public Single<IGroupListView> querySingleGroupList() {
        checkApi();
        return Single.just(mApi.queryGroupList()).map(new Function<IGroupList, IGroupListView>() {
            @Override
            public IGroupListView apply(IGroupList iGroupList) {
                return GroupListItem.wrap(iGroupList);
            }
        });
    }

    public Observable<IGroupListView> queryGroupList() {
        return querySingleGroupList().toObservable();
    }

    /**
     * flags go to GroupApi.queryGroup unchanged, and the single group is wrapped with
     * GroupItem.wrap.
     */
    public Single<IGroupView> querySingleGroup(String gid, int flags) {
        checkApi();
        return Single.just(mApi.queryGroup(gid, flags)).map(new Function<IGroup, IGroupView>() {
            @Override
            public IGroupView apply(IGroup iGroup) {
                return GroupItem.wrap(iGroup);
            }
        });
    }

    public Observable<IGroupView> queryGroup(String gid, int flags) {
        return querySingleGroup(gid, flags).toObservable();
    }

    /**
     * members goes to the API as given, with no copy or empty-list check here.
     */
    public void createGroup(List<String> members) {
        checkApi();
        mApi.createGroup(members);
    }

    public void renameGroup(String gid, String name) {
        checkApi();
        mApi.renameGroup(gid, name);
    }

    /**
     * The gid and member list are forwarded unchanged, with no checks in this class.
     */
    public void addMembers(String gid, List<String> members) {
        checkApi();
        mApi.addMembers(gid, members);
    }

    public void quitGroup(String gid) {
        checkApi();
        mApi.quitGroup(gid);
    }

    private void checkApi() {
        if (mApi == null) {
        }
    }
}
