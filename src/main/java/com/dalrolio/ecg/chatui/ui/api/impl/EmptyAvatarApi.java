/*
 * Implements AvatarApi with three setAvatar overloads, for conversations, friends and groups, that
 * all do nothing, so the AvatarView keeps whatever it already shows.
 */
package com.dalrolio.ecg.chatui.ui.api.impl;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class EmptyAvatarApi implements AvatarApi {


    @Override
    public void setAvatar(AvatarView view, IConversation iConversation) {

    }

    @Override
    public void setAvatar(AvatarView view, IFriend iFriend) {

    }

    @Override
    public void setAvatar(AvatarView view, IGroup iGroup) {

    }
}
