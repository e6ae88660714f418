/*
 * Friend-list row view model that wraps an IFriend together with a Type. By default a row takes
 * its title from the friend's name, loads its avatar through ChatUIManager's avatar loader, and
 * has no content, description or divider. The nested special items carry no friend and stand for
 * fixed rows; each uses its own Type and a bundled icon, and most also use a localized title. The
 * wrap factories pick the concrete item class from the type. equals and hashCode compare rows by
 * friend id, so two items that wrap the same friend count as one row.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public abstract class BaseFriendItem implements IFriendView<IFriend> {
    /**
     * Null for every nested special row, which all pass null to the constructor; getTitle and
     * toString check for that case.
     */
    protected IFriend friend;
    /**
     * Set once in the constructor; the nested rows fix it to GROUP, NEW, SHIELD, ADD and MORE, and
     * the single-argument constructor uses DEFAULT.
     */
    protected Type type;

    /**
     * Fixed group-chat row whose title comes from a language key rather than a friend's name; it
     * keeps the divider off.
     */
    public static class GroupSpecialItem extends BaseFriendItem {
        public GroupSpecialItem() {
            super(null, Type.GROUP);
        }

        @Override
        public CharSequence getTitle() {
            return LanguageManager.getLangKey("132515");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_group_chat);
            }
        }

        @Override
        public boolean dividerEnable() {
            return false;
        }
    }

    /**
     * Fixed new-friend row; it does not override dividerEnable, so it inherits false.
     */
    public static class NewFriendSpecialItem extends BaseFriendItem {
        public NewFriendSpecialItem() {
            super(null, Type.NEW);
        }

        @Override
        public CharSequence getTitle() {
            return LanguageManager.getLangKey("132514");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_new_friend);
            }
        }
    }

    /**
     * Fixed shield-list row and, unlike the group row, it turns the divider on.
     */
    public static class ShieldFriendSpecialItem extends BaseFriendItem {
        public ShieldFriendSpecialItem() {
            super(null, Type.SHIELD);
        }

        @Override
        public CharSequence getTitle() {
            return LanguageManager.getLangKey("132516");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_shield_list);
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }
    }

    /**
     * Add-member row with no title override, so getTitle returns "" because friend is null;
     * showPlayer stays a no-op.
     */
    public static class AddMemberItem extends BaseFriendItem {
        public AddMemberItem() {
            super(null, Type.ADD);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_group_chat_add_user);
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public void showPlayer() {

        }
    }

    /**
     * More-members row, built like AddMemberItem: icon only, empty title, divider on, showPlayer
     * does nothing.
     */
    public static class MoreMemberItem extends BaseFriendItem {
        public MoreMemberItem() {
            super(null, Type.MORE);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.icon_member_more);
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public void showPlayer() {

        }
    }


    public BaseFriendItem(IFriend friend) {
        this(friend, Type.DEFAULT);
    }

    public BaseFriendItem(IFriend friend, Type type) {
        this.friend = friend;
        this.type = type;
    }

    @Override
    public IFriend getFriend() {
        return friend;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public CharSequence getTitle() {
        if (friend == null || TextUtils.isEmpty(friend.getName())) {
            return "";
        } else {
            return friend.getName();
        }
    }

    @Override
    public CharSequence getContent() {
        return null;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        ChatUIManager.get().getAvatar().setAvatar(avatarView, friend);
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean dividerEnable() {
        return false;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void showPlayer() {
    }

    public static BaseFriendItem wrap(IFriend friend) {
        return wrap(friend, Type.DEFAULT);
    }

    /**
     * NEW maps to NewFriendItem and SHIELD to ShieldFriendItem; any other type, including DEFAULT,
     * GROUP, ADD and MORE, yields a FriendItem, and the type argument itself is not passed on.
     */
    public static BaseFriendItem wrap(IFriend friend, Type type) {
        if (type == Type.NEW) {
            return new NewFriendItem(friend);
        } else if (type == Type.SHIELD) {
            return new ShieldFriendItem(friend);
        }
        return new FriendItem(friend);
    }

    @Override
    public String toString() {
        return "BaseFriendItem{" +
                "friendName=" + (friend == null ? null : friend.getName()) +
                ", friendId=" + (friend == null ? null : friend.getFriendId()) +
                '}';
    }

    @Override
    public int hashCode() {
        if (friend != null && friend.getFriendId() != null) {
            return friend.getFriendId().hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof BaseFriendItem) {
            BaseFriendItem another = (BaseFriendItem) obj;
            if (getFriend() != null && another.getFriend() != null) {
                return getFriend().getFriendId().equals(another.getFriend().getFriendId());
            }
        }
        return super.equals(obj);
    }
}
