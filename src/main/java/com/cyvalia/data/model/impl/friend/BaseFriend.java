/*
 * Adapts a UserInfo record to the chat UI's IFriend contract. The display name combines alliance
 * and user name, and toString returns it too. The other flags answer false, the VIP url is null,
 * and the shield, accept and refuse actions do nothing, so subclasses can override them. Static
 * factories pick the concrete wrapper: MemberFriend for group members, Friend otherwise, and
 * ShieldFriend and NewFriend for their own lists.
 */
package com.cyvalia.data.model.impl.friend;

import android.text.TextUtils;

import com.cyvalia.service.model.UserInfo;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

import java.util.List;

public abstract class BaseFriend implements IFriend<UserInfo> {
    /**
     * Fallback display name, used when there is no user or the user name is empty.
     */
    protected static final String DEFAULT_NAME = "Empire";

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
        //获取好友名字，显示格式（联盟名字）好友名字
        if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
            return DEFAULT_NAME;
        }
        if (TextUtils.isEmpty(friend.getAllianceName())) {
            return friend.getUserName();
        } else {
            return "(" + friend.getAllianceName() + ")" + friend.getUserName();
        }
    }

    @Override
    public String getVip() { //Vip头像显示图片url
        return null;
    }

    @Override
    public boolean isNpc() {
        return false;
    }

    @Override
    public boolean isShield() {//是否屏蔽好友
        return false;
    }

    @Override
    public boolean isSVip() { //是否超级VIP
        return false;
    }

    @Override
    public boolean isAccept() { //是否是请求好友
        return false;
    }

    @Override
    public void shieldFriend() {
        // 屏蔽好友
    }

    @Override
    public void unShieldFriend() {
        // 取消屏蔽好友
    }

    @Override
    public void refuseFriend() {
        //拒绝添加好友
    }

    @Override
    public void acceptFriend() {
        //同意添加好友
    }

    @Override
    public void createGroup(List<String> uids) {
        // A null or empty id list returns without calling the group API.
        if (uids == null || uids.isEmpty()) {
            return;
        }
        ChatApiManager.getInstance().getGroup().createGroup(uids);
    }

    @Override
    public String toString() {
        return getName();
    }

    public static IFriend wrap(UserInfo user) {
        return BaseFriend.wrap(user, false);
    }

    /**
     * inGroup true gives a MemberFriend and false gives a Friend; the one-argument wrap passes
     * false.
     */
    public static IFriend wrap(UserInfo user, boolean inGroup) {
        if (inGroup) {
            return new MemberFriend(user);
        } else {
            return new Friend(user);
        }
    }

    public static IFriend wrapShield(UserInfo user) {
        return new ShieldFriend(user);
    }

    public static IFriend wrapNew(UserInfo user) {
        return new NewFriend(user);
    }
}
