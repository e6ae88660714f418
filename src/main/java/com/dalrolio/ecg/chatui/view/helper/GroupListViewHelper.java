/*
 * Holds an optional IGroupList and reports whether it has new groups, answering false while no
 * list is set; the getter may return null.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.support.annotation.Nullable;

import com.dalrolio.ecg.chat.core.model.IGroupList;

public class GroupListViewHelper {
    @Nullable private IGroupList groupList;

    public void setGroupList(IGroupList groupList) {
        this.groupList = groupList;
    }

    public IGroupList getGroupList() {
        return groupList;
    }


    public boolean hasNewGroup() {
        if (groupList == null) {
            return false;
        }
        return groupList.hasNewGroup();
    }
}
