/*
 * Null-safe pass-through from a group screen to an IGroup model: queries answer false or empty for
 * a null group, and actions do nothing for a null group. Avatar loading is handed to the avatar
 * provider of ChatUIManager. Settings are always empty, so hasSetting always returns false.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class GroupViewHelper {

    /**
     * Returns an empty string for a null group or an empty name, so callers can bind the result
     * without a null check.
     */
    public CharSequence getTitle(IGroup factory) {
        if (factory == null || TextUtils.isEmpty(factory.getName())) {
            return "";
        }
        return factory.getName();
    }

    public boolean hasMember(IGroup factory) {
        return factory != null && factory.hasMember();
    }

    /**
     * Null group gives an empty list; otherwise each member is wrapped as a friend row in the
     * group's order.
     */
    public List<IFriendView> getMembers(IGroup factory) {
        if (factory == null) {
            return new ArrayList<>();
        }
        List<IFriend> members = factory.getMembers();
        List<IFriendView> items = new ArrayList<>();
        for (IFriend friend : members) {
            items.add(BaseFriendItem.wrap(friend));
        }
        return items;
    }

    public boolean renameEnable(IGroup factory) {
        return factory != null && factory.renameEnable();
    }

    /**
     * Blank names are dropped here, so the model's rename is called only with a non-empty name.
     */
    public void renameGroup(IGroup factory,String rename) {
        if(factory == null || TextUtils.isEmpty(rename)){
            return;
        }
        factory.renameGroup(rename);
    }

    public boolean addMemberEnable(IGroup factory) {
        return factory != null && factory.addMemberEnable();
    }

    public boolean deleteMemberEnable(IGroup factory) {
        return factory != null && factory.deleteMemberEnable();
    }

    public boolean quitEnable(IGroup factory) {
        return factory != null && factory.quitEnable();
    }

    public void quitGroup(IGroup factory) {
        if (factory != null) {
            factory.quitGroup();
        }
    }

    /**
     * The title and member list are forwarded unchanged to the model.
     */
    public void addMembers(IGroup factory, String groupTitle,List members) {
        if (factory != null) {
            factory.addMembers(groupTitle, members);
        }
    }
    public void deleteMembers(IGroup factory, String groupTitle,List members) {
        if (factory != null) {
            factory.deleteMembers(groupTitle, members);
        }
    }

    /**
     * Unlike the other methods this one does not check the group itself, leaving null handling to
     * the avatar provider.
     */
    public void setAvatar(IGroup factory, AvatarView view) {
        ChatUIManager.get().getAvatar().setAvatar(view, factory);
    }

    /**
     * Always false, because getSettings returns a new empty list for every group.
     */
    public boolean hasSetting(IGroup factory) {
        List<IChatSettingView> settings = getSettings(factory);
        return settings != null && !settings.isEmpty();
    }

    public List<IChatSettingView> getSettings(IGroup factory) {
        return new ArrayList<>();
    }

    public void showPlayer() {
    }

    public boolean dividerEnable(IGroup factory) {
        return false;
    }
}
