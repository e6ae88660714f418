/*
 * Passes avatar requests for friends, conversations and groups to an AvatarApi that
 * AvatarApi.Factory supplies once, at construction.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class AvatarManager {

    private AvatarApi mApi;

    /**
     * The constructor is package-private, so only classes in this package can create an instance.
     * The API stays fixed for the manager's lifetime because mApi is assigned only here.
     */
    AvatarManager() {
        mApi = AvatarApi.Factory.create();
    }

    public void setAvatar(AvatarView imgView, IFriend friend) {
        checkApi();
        mApi.setAvatar(imgView, friend);
    }

    public void setAvatar(AvatarView imgView, IConversation conversation) {
        checkApi();
        mApi.setAvatar(imgView, conversation);
    }

    public void setAvatar(AvatarView imgView, IGroup group) {
        checkApi();
        mApi.setAvatar(imgView, group);
    }

    /**
     * 检查API是否初始化
     */
    private void checkApi() {
        if (mApi == null) {
            return;
        }
    }

}
