/*
 * Wraps a group model as a view model. Each query or action first checks for a null group and then
 * returns an empty or false result or does nothing; otherwise it forwards to the model. Settings
 * and avatars come from the ChatUIManager singleton, keyed by the group's id and type. The static
 * wrap methods return null for a null group and otherwise build a GroupItem that carries the
 * divider flag worked out by list code.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.group;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * group view model
 */

public abstract class BaseGroupItem implements IGroupView {

    private IGroup group;

    /**
     * Set once at construction and reported unchanged by dividerEnable(); list code decides it
     * from the group's neighbour.
     */
    private boolean dividerEnable;

    public BaseGroupItem(IGroup group){
        this(group, false);
    }

    public BaseGroupItem(IGroup group, boolean dividerEnable){
        this.group = group;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IGroup getGroup() {
        return group;
    }

    @Override
    public Spannable getTitle() {
        // A null group and an empty name both map to an empty spannable, so the title view never
        // receives null.
        if(group == null || TextUtils.isEmpty(group.getName())){
            return new SpannableString("");
        }
        return new SpannableString(group.getName());
    }

    @Override
    public boolean hasMember() {
        if(group == null){
            return false;
        }
        return group.hasMember();
    }

    @Override
    public List<IFriendView> getMembers() {
        if(group == null){
            return new ArrayList<>();
        }
        List<IFriend> members = group.getMembers();
        // Each member is wrapped with the default friend view, so a group of three friends gives
        // three views in the same order.
        List<IFriendView> friendViews = new ArrayList<>();
        for(IFriend friend : members){
            friendViews.add(BaseFriendItem.wrap(friend));
        }
        return friendViews;
    }

    @Override
    public boolean hasSetting() {
        // Derived from getSettings, so the manager is queried again on each call; a null or empty
        // result means the group has no settings entry.
        List<IChatSettingView> settings = getSettings();
        return settings != null && !settings.isEmpty();
    }

    @Override
    public List<IChatSettingView> getSettings() {
        if(group == null){
            return new ArrayList<>();
        }
        // The setting source decides, from the group id and type, which chat settings apply.
        return ChatUIManager.get().getSetting().getChatSettings(group.getGroupId(), group.getType());
    }

    @Override
    public boolean renameEnable() {
        if(group == null){
            return false;
        }
        return group.renameEnable();
    }

    @Override
    public void renameGroup(String newName) {
        // A null or empty new name is dropped here and never reaches the model.
        if(group == null || TextUtils.isEmpty(newName)){
            return;
        }
        group.renameGroup(newName);
    }

    @Override
    public boolean addMemberEnable() {
        if(group == null){
            return false;
        }
        return group.addMemberEnable();
    }

    @Override
    public void addMembers(List memberIds) {
        if(group == null){
            return;
        }
        group.addMembers(memberIds);
    }

    @Override
    public boolean quiteEnable() {
        if(group == null){
            return false;
        }
        return group.quiteEnable();
    }

    @Override
    public void quiteGroup() {
        if(group == null){
            return;
        }
        group.quiteGroup();
    }

    @Override
    public void showPlayer() {

    }

    @Override
    public boolean dividerEnable(){
        return dividerEnable;
    }

    @Override
    public void setAvatar(AvatarView imageView) {
        ChatUIManager.get().getAvatar().setAvatar(imageView, group);
        if(imageView == null){
            return;
        }
    }

    /**
     * Returns null for a null group; GroupListItem relies on this to skip such entries.
     */
    public static IGroupView wrap(IGroup group){
        if(group == null){
            return null;
        }
        return new GroupItem(group, false);
    }

    public static IGroupView wrap(IGroup group, boolean isDivider){
        if(group == null){
            return null;
        }
        return new GroupItem(group, isDivider);
    }
}
