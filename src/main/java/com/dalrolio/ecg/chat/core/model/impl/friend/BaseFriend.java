/*
 * Wraps a UserInfo record as an IFriend, reading the name, alliance and extra data from it, with
 * empty, zero or null fallbacks when the record is null. Here the accept, refuse, shield and
 * unshield actions do nothing and the accept, VIP and shield flags report false or null;
 * subclasses can change that. A friend counts as an NPC when its id is in the system user id list
 * of the chat config held by ChatApiManager. The static wrap methods choose which subclass wraps a
 * given record.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;

import java.util.List;

public abstract class BaseFriend implements IFriend<UserInfo> {
    /**
     * Returned by getName and getAllianceAndUserName when the record is null or its user name is
     * empty.
     */
    protected static final String DEFAULT_NAME = "";
    protected UserInfo friend;

    public BaseFriend(UserInfo friend) {
        this.friend = friend;
    }

    @Override
    public UserInfo getFriend() {
        return friend;
    }

    @Override
    public String getFriendId() {
        return friend.getUserId();
    }

    @Override
    public String getName() {
        if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
            return DEFAULT_NAME;
        }
        return friend.getUserName();
    }

    @Override
    public String getAllianceName() {
        return friend == null ? "" : friend.getAllianceName();
    }

    @Override
    public String getAllianceId() {
        return  friend == null ? "" : friend.getAllianceId();
    }

    @Override
    public String getAllianceAndUserName() {
        // The bracketed alliance prefix is added only when an alliance name exists, e.g. alliance
        // "ABC" and user "Bob" give "[ABC] Bob", while an empty alliance name gives just "Bob".
        if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
            return DEFAULT_NAME;
        }
        if (TextUtils.isEmpty(friend.getAllianceName())) {
            return friend.getUserName();
        }
        return "[" + friend.getAllianceName() + "] " + friend.getUserName();
    }

    @Override
    public int getAllianceRank() {
        return friend == null ? 0 : friend.getAllianceRank();
    }

    @Override
    public boolean isAccept() {
        return false;
    }

    @Override
    public String getVip() {
        return null;
    }

    @Override
    public boolean isSVip() {
        return false;
    }

    @Override
    public boolean isNpc() {
        // The system user id list is read from the config on every call rather than kept in this
        // object.
        return isHideUserById(getFriendId());
    }

    @Override
    public boolean isShield() {
        return false;
    }

    @Override
    public void refuseFriend() {

    }

    @Override
    public void acceptFriend() {

    }

    @Override
    public void shieldFriend() {

    }

    @Override
    public void unShieldFriend() {

    }

    private boolean isHideUserById(String userId) {
        List<String> uids = ChatApiManager.getInstance().getConfigManager().getConfig().getSystemUserIds();
        // A null or empty list means no id is treated as a system user.
        return uids != null && uids.size() > 0 && uids.contains(userId);
    }

    @Override
    public UserExtraInfo getExtraInfo() {
        return friend == null ? null : friend.getExtra();
    }

    @Override
    public String toString() {
        // Uses the display name, so a null record or empty user name prints as the empty default.
        return getName();
    }

    public static IFriend wrap(UserInfo friend) {
        return wrap(friend, false);
    }

    public static IFriend wrap(UserInfo friend, boolean isMember) {
        // true gives a MemberFriend, which is what BaseGroup.getMembers asks for for channel
        // members; false gives a plain Friend, as the one-argument wrap always does.
        return isMember ? new MemberFriend(friend) : new Friend(friend);
    }

    public static IFriend wrapShield(UserInfo friend) {
        return new ShieldFriend(friend);
    }

    public static IFriend wrapNew(UserInfo friend) {
        return new NewFriend(friend);
    }
}
