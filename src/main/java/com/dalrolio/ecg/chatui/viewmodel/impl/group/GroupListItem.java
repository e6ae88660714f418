/*
 * Turns a group-list model into view items and decides for each group whether it gets a divider by
 * looking at the group right after it. Global and local groups form a block. The last group in a
 * run of them, meaning the one followed by another type or by the end of the list, is flagged so
 * the list can close off that block. Null groups produce no view and are skipped.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.group;

import com.dalrolio.ecg.chatui.data.model.GroupType;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.viewmodel.IGroupListView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * group list view model
 */

public class GroupListItem implements IGroupListView {

    private IGroupList groupList;

    public GroupListItem(IGroupList groupList){
        this.groupList = groupList;
    }

    @Override
    public boolean hasNewGroup() {
        return groupList == null ? false : groupList.hasNewGroup();
    }

    @Override
    public List<IGroupView> getGroupList() {
        // A missing model or a missing inner list both give an empty result.
        if(groupList == null || groupList.getGroupList() == null){
            return new ArrayList<>();
        }
        int size = groupList.getGroupList().size();
        List<IGroupView> views = new ArrayList<>(size);
        IGroupView view;
        IGroup group, nextGroup;
        for(int i = 0; i < size; i++){
            group = (IGroup) groupList.getGroupList().get(i);
            // The last group has no successor, so it is paired with null, which counts as the end
            // of the list.
            nextGroup = (i < (size-1)) ? (IGroup) groupList.getGroupList().get(i + 1) : null;
            view = BaseGroupItem.wrap(group, isDividerEnable(group, nextGroup));
            if(view == null){
                continue;
            }
            views.add(view);
        }
        return views;
    }

    /**
     * divider display rule: a global or local group shows a divider when the next group
     * is missing or is not global or local.
     */
    private boolean isDividerEnable(IGroup group, IGroup nextGroup){
        // For example, the types GLOBAL, LOCAL and then another type give the divider flags false,
        // true and false.
        if(group == null){
            return false;
        }
        GroupType groupType = group.getType();
        if(!isDividerType(groupType)){
            return false;
        }
        if(nextGroup == null){
            return true;
        }
        if(!isDividerType(nextGroup.getType())){
            return true;
        }
        return false;
    }

    private boolean isDividerType(GroupType type){
        return type == GroupType.GLOBAL || type == GroupType.LOCAL;
    }

    public static GroupListItem wrap(IGroupList list){
        return new GroupListItem(list);
    }
}
