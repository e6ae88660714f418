/*
 * Fills chat avatar views from friend, conversation or group models. Each public overload returns
 * early on a null view. Otherwise it either falls back to the default image or reduces its input
 * to a UserInfo for the private overload, which loads the photo URL. A single conversation whose
 * recipient wraps a friend goes through the friend overload, so it also gets that overload's click
 * behaviour; without such a wrapper, the channel id is used as a user id. Group and other
 * conversation types show the default image.
 */
package com.cyvalia.ui.impl;

import android.text.TextUtils;
import android.view.View;

import com.lanvetor.channel.ECKChannelController;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.AvatarHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class AvatarApiImpl implements AvatarApi {

    private final String TAG = AvatarApiImpl.class.getSimpleName();

    @Override
    public void setAvatar(final AvatarView avatarView, final IFriend friend) {
        // A null view is ignored, because every branch below dereferences it.
        if (avatarView == null) {
            return;
        }

        if (friend == null || friend.getFriendId() == null) {
            avatarView.setDefaultAvatar();
        } else {
            // The wrapped friend object is cast to UserInfo, which throws if it is some other
            // type. A null result still ends at the default image in the UserInfo overload.
            setAvatar(avatarView, (UserInfo) friend.getFriend());
        }

        // A tap opens a private chat only when this channel check passes; otherwise this method
        // attaches no listener.
        boolean enterPrivateChatOnclick = UILibUtils.isPx6Channel();
        if (enterPrivateChatOnclick) {
            avatarView.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch is skipped when this friend is already the current chat partner,
                    // so tapping inside that chat does not open another fragment for the same
                    // person. Otherwise switchFragment goes from the chat main fragment to a new
                    // single-type ChatFragment, using the game activity's fragment manager.
                    if (friend != null
                            && !ChatApiManager.getInstance().getFriend().isCurrentFriend(friend.getFriendId())) {
                        ChatFragment chatFragment = ChatFragment.newInstance(friend.getFriendId(),
                                ConversationType.SINGLE.value());
                        FragmentUtil
                                .get()
                                .switchFragment(
                                        ChatSDKManager.get().getGameContext().getActivity().getFragmentManager(),
                                        FragmentUtil.get().getChatMainFragment(), chatFragment);
                    }
                }
            });
        }
    }

    @Override
    public void setAvatar(AvatarView avatarView, IConversation conversation) {
        if (avatarView == null) {
            return;
        }

        if (conversation == null) {
            avatarView.setDefaultAvatar();
        } else {
            ConversationType type = conversation.getType();
            if (ConversationType.SINGLE == type) {
                IRecipient recipient = conversation.getRecipient();
                // A SingleRecipient wraps the friend model, so the friend overload handles it,
                // including the click listener.
                if (recipient instanceof BaseRecipient.SingleRecipient) {
                    IFriend friend = (IFriend) ((BaseRecipient.SingleRecipient) recipient).getRecipient();
                    setAvatar(avatarView, friend);
                } else {
                    // Without a friend wrapper, the controller's channel id serves as the peer's
                    // user id and is resolved through UserManager. A missing controller, channel
                    // info or id falls back to the default image. The cast throws if the
                    // controller is another type.
                    ECKChannelController controller = (ECKChannelController) conversation.getChannelController();
                    if (controller != null && controller.channelInfo != null
                            && !TextUtils.isEmpty(controller.channelInfo.getChannelId())) {
                        String userId = controller.channelInfo.getChannelId();
                        UserInfo userInfo = UserManager.getInstance().getUser(userId);
                        setAvatar(avatarView, userInfo);
                    } else {
                        avatarView.setDefaultAvatar();
                    }
                }
            } else if (ConversationType.GROUP == type) {
                // Group and any other conversation type show the default image; no per-group
                // picture is looked up.
                avatarView.setDefaultAvatar();
            } else {
                avatarView.setDefaultAvatar();
            }
        }
    }

    @Override
    public void setAvatar(AvatarView avatarView, IGroup group) {
        if (avatarView == null) {
            return;
        }

        if (group == null) {
            // A null group and a real one both get the default image.
            avatarView.setDefaultAvatar();
        } else {
            avatarView.setDefaultAvatar();
        }
    }

    private void setAvatar(AvatarView avatarView, UserInfo userInfo) {
        if (userInfo == null) {
            avatarView.setDefaultAvatar();
        } else {
            String photoUrl = userInfo.getPhotoUrl();

            SDKLog.d(TAG, "setAvatar-userId：" + userInfo.getUserId());
            SDKLog.d(TAG, "setAvatar-userName：" + userInfo.getUserName());
            SDKLog.d(TAG, "setAvatar-serverId：" + userInfo.getServerId());
            SDKLog.d(TAG, "setAvatar-photoUrl：" + photoUrl);
            // A null or empty photo URL leaves the default image.
            if (TextUtils.isEmpty(photoUrl)) {
                avatarView.setDefaultAvatar();
            } else {
                // The default image is set first. AvatarHelper then loads the URL into the inner
                // image view and is also given the default avatar.
                avatarView.setDefaultAvatar();
                AvatarHelper.loadAvatar(avatarView.getAvatarView(), photoUrl, avatarView.getDefaultAvatar());
            }
        }
    }
}
