package com.dalrolio.ecg.chatui.ui.api;

import android.view.View;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * Binds avatars and message bubbles onto chat views, with one setAvatar overload per kind of data.
 * In the implementation here, a null view is ignored and null data shows the default avatar.
 */
public interface AvatarApi {

    /**
     * 设置好友头像
     * @param avatar 头像
     * @param friend 好友数据
     */
    void setAvatar(AvatarView avatar, IFriend friend);

    /**
     * 设置会话头像
     * @param avatar 头像
     * @param conversation 会话数据
     */
    void setAvatar(AvatarView avatar, IConversation conversation);

    /**
     * 设置群组头像
     * @param avatar 头像
     * @param group 群组数据
     */
    void setAvatar(AvatarView avatar,IGroup group);

    /**
     * 设置气泡
     * @param view view
     * @param messageView IMessageView
     * @param friend 好友数据
     * @param isReceive true：接受的消息，false：发送的消息
     */
    void setPersonalBubble(View view, IMessageView messageView, IFriend friend, boolean isReceive);
}
