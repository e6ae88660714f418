/*
 * Wraps a group list for IGroupList. Each read returns a fresh copy without null entries, and
 * hasNewGroup always reports false.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import android.support.annotation.NonNull;

import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;

import java.util.ArrayList;
import java.util.List;

public class GroupList implements IGroupList {
    @NonNull
    private List<IGroup> groups;

    public GroupList(@NonNull List<IGroup> groups) {
        this.groups = groups;
    }

    @Override
    public List<IGroup> getGroupList() {
        // A new list on each call, so callers may change it without touching the stored one; [g1,
        // null, g2] gives [g1, g2].
        List<IGroup> list = new ArrayList<>();
        // Guards against null despite @NonNull and gives an empty list in that case.
        if (groups != null) {
            for (IGroup group : groups) {
                if (group != null) {
                    list.add(group);
                }
            }
        }
        return list;
    }

    @Override
    public boolean hasNewGroup() {
        return false;
    }
}
