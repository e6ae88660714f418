/*
 * Declares group-chat data: a subject for group events, a list query, single-group lookup, and
 * quit, rename, add-member and create actions. Factory picks the implementation reflectively and
 * uses EmptyGroupApi whenever loading, instantiating or casting fails.
 */
package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.api.impl.EmptyGroupApi;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;

import io.reactivex.subjects.Subject;

import java.util.List;

public interface GroupApi extends BaseApi {
    Subject getGroupSubject();

    IGroupList queryGroupList();

    IGroup queryGroup(String id, int chatType);

    void quitGroup(String id);

    void renameGroup(String id, String newName);

    void addMembers(String id, List<String> members);

    /**
     * Takes only member ids, unlike GameApi.createGroup, which also takes a leader id and an
     * ArrayList.
     */
    void createGroup(List<String> ids);

    class Factory {
        private static final String CLASS_NAME = "com.cyvalia.data.api.impl.GroupApiImpl";

        public static GroupApi create() {
            try {
                return (GroupApi) Class.forName(CLASS_NAME).newInstance();
            } catch (Exception e) {
                return new EmptyGroupApi();
            }
        }
    }
}
