/*
 * Declares what a friend-list row exposes: its Type, the typed friend, title, optional content and
 * description, a divider flag and avatar binding.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chat.core.model.IFriend;

public interface IFriendView<T extends IFriend> extends IAvatarView {

    Type getType();
    T getFriend();
    CharSequence getTitle();
    boolean dividerEnable();
    boolean hasContent();
    CharSequence getContent();
    String getDescription();

    enum Type {
        NEW,
        GROUP,
        SHIELD,
        ADD,
        DEFAULT,
        MORE //用于数据加载更多子项的展示
    }
}
