/*
 * Fallback GroupApi used when the real implementation cannot be created. The list query returns a
 * shared list that is always empty, a single-group lookup returns null, and quit, rename,
 * add-member and create do nothing, so no group ever appears. The group subject is never emitted
 * on by this class.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class EmptyGroupApi implements GroupApi {

    /**
     * A PublishSubject with no replay; this class never emits, so subscribers see only items that
     * callers push in themselves.
     */
    private final Subject subject = PublishSubject.create();
    private final IGroupList list = new IGroupList() {
        @Override
        public List<IGroup> getGroupList() {
            // A new empty ArrayList on each call, so items a caller adds are gone on the next
            // query.
            return new ArrayList<>();
        }

        @Override
        public boolean hasNewGroup() {
            return false;
        }
    };

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public Subject getGroupSubject() {
        return subject;
    }

    @Override
    public IGroupList queryGroupList() {
        return list;
    }

    @Override
    public IGroup queryGroup(String id, int chatType) {
        // Returns null instead of a placeholder, so callers must handle a missing group; the list
        // query above never returns null.
        return null;
    }

    @Override
    public void quitGroup(String id) {

    }

    @Override
    public void renameGroup(String id, String newName) {

    }

    @Override
    public void addMembers(String id, List<String> members) {

    }

    @Override
    public void createGroup(List<String> ids) {

    }
}
