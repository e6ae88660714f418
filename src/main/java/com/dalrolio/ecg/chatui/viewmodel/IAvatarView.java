package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * A row model that shows an avatar, and opens its player when the avatar is tapped.
 */
public interface IAvatarView {

    void setAvatar(AvatarView avatarView);

    void showPlayer();
}
