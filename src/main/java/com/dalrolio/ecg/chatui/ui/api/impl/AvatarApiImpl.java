/*
 * Fills AvatarView widgets for friends, conversations and groups, and applies a sender's custom
 * bubble skin to received message views. The friend, conversation and group overloads end in the
 * private UserInfo setter or in setGroupAvatar. setGroupAvatar builds a composite from at most
 * four member photos. Missing data falls back to a default avatar. Group composites appear only
 * while isSDKVersion180Enable is on. Bubble skins need a channel check, the
 * headBox_and_messageBubble switch and a received message, and then resolve top and bottom
 * drawables by the user's bubble id through the skin library.
 */
package com.dalrolio.ecg.chatui.ui.api.impl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.impl.BaseRecipient;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.image.AvatarHelper;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupMember;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.ContextUtil;

public class AvatarApiImpl implements AvatarApi {

    private final String TAG = AvatarApiImpl.class.getSimpleName();

    @Override
    public void setAvatar(AvatarView view, final IFriend friend) {
        if (view == null){
            return;
        }
        // friend.getFriend() is cast to UserInfo, so it must return that type whenever the id is
        // set.
        if (friend != null && friend.getFriendId() != null){
            setAvatar(view,(UserInfo) friend.getFriend());
        }else{
            view.setDefaultAvatar();
        }
        
        // Only when isPx6Channel is true does tapping the avatar open a chat; otherwise this
        // method sets no click listener.
        if (UILibUtils.isPx6Channel()) {
            view.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does nothing when the friend manager reports this id as the
                    // current friend.
                    if (friend != null && !ChatApiManager.getInstance().getFriendManager().isCurrentFriend(friend.getFriendId())) {
                        ChatFragment fragment = ChatFragment.newInstance(friend.getFriendId(), ChannelType.SINGLE);
                        // The activity is read from ChatCommonManager at click time and must not
                        // be null then; the new single chat replaces the chat main fragment.
                        FragmentUtil.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(), FragmentUtil.get().getChatMainFragment(), fragment);
                    }
                }
            });
        }
    }

    @Override
    public void setAvatar(AvatarView view, IConversation conversation) {
        if (view == null){
            return;
        }

        if (conversation == null){
            view.setDefaultAvatar();
            return;
        }
        ChannelType channelType = conversation.getChannelType();
        if (ChannelType.SINGLE == channelType){
            IRecipient recipient = conversation.getRecipient();
            // Single chats prefer the friend held by the recipient. Otherwise the channel id is
            // taken as a user id and looked up in UserManager, and an empty id gives the default
            // avatar.
            if (recipient instanceof BaseRecipient.SingleRecipient){
                IFriend iFriend = ((BaseRecipient.SingleRecipient) recipient).getRecipient();
                setAvatar(view, iFriend);
            }else{
                // The cast assumes the channel controller is always an ECKChannelInfoWrapper.
                ECKChannelInfoWrapper channelController = (ECKChannelInfoWrapper) conversation.getChannelController();
                if (channelController == null || channelController.channelInfo == null || TextUtils.isEmpty(channelController.channelInfo.getChannelId())){
                    view.setDefaultAvatar();
                }else{
                    String uid = channelController.channelInfo.getChannelId();
                    setAvatar(view, UserManager.getInstance().getUser(uid));
                }
            }
        }else if (ChannelType.GROUP == channelType || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())){
            if (SwitchManager.get().isSDKVersion180Enable()){
                ECKChannelInfoWrapper channelController = (ECKChannelInfoWrapper) conversation.getChannelController();
                if (channelController == null || channelController.channelInfo == null || channelController.channelInfo.getMembers() == null || channelController.channelInfo.getMembers().size() <=0){
                    view.setDefaultAvatar(true);
                }else{
                    // All member ids are passed on, so setGroupAvatar can skip members without
                    // photos and still find up to four.
                    setGroupAvatar(view, channelController.channelInfo.getMembers());
                }
            }else{
                view.setDefaultAvatar(true);
            }
        }else{
            view.setDefaultAvatar();
        }
    }

    @Override
    public void setAvatar(AvatarView view, IGroup group) {
        if (view == null){
            return;
        }

        if (group == null){
            view.setDefaultAvatar();
            return;
        }
        
        // When the switch is off this overload uses setDefaultAvatar() with no argument, unlike
        // the conversation overload, which passes true.
        if (SwitchManager.get().isSDKVersion180Enable()){
            List<IFriend> members = group.getMembers();
            if (members == null || members.size() <= 0){
                view.setDefaultAvatar(true);
            }else{
                ArrayList<String> uids = new ArrayList<>();
                // Only the first four ids are kept, before any photo check. With ten members of
                // whom two have no photo among the first four, the composite shows just two faces.
                for (IFriend member : members){
                    uids.add(member.getFriendId());
                    //群成员头像只取前四个
                    if (uids.size() == 4) {
                        break;
                    }
                }
                setGroupAvatar(view, uids);
            }
        }else{
            view.setDefaultAvatar();
        }
    }

    @Override
    public void setPersonalBubble(final View view, final IMessageView messageView, IFriend friend, boolean isReceive) {
        // friend.getFriend() is later cast to UserInfo, so the non-null check here doesn't guard
        // against a different type.
        if (view == null || messageView == null || friend == null || friend.getFriend() == null){
            return;
        }
        if (!UILibUtils.isWalkingDeadChannel()){
            return;
        }
        if (!SwitchManager.get().isEnable("headBox_and_messageBubble")){
            return;
        }
        // Sent messages are left with whatever bubble the layout already has.
        if (!isReceive){
            return;
        }
        final UserInfo userInfo = (UserInfo) friend.getFriend();
        UserExtraInfo userExtraInfo = userInfo.getExtra();

        setBubbleSkin(messageView, userExtraInfo, view);
    }

    /**
     * 设置群组头像
     * @param view 头像
     * @param uids 群成员id
     */
    private void setGroupAvatar(AvatarView view, List<String> uids){
        if (view == null){
            return;
        }
        if (uids == null ||uids.size() <= 0){
            view.setDefaultAvatar(true);
            return;
        }
        // The group background is set before any member is looked up, so it stays even if no photo
        // is found.
        view.setGroupAvatarBackground(true);
        List<String> memberAvatars = new ArrayList<>();
        // Users missing from UserManager or without a photo URL are skipped, and the loop stops at
        // four photos. For ids a to e where b has no photo, the result is a, c, d and e.
        for (int i = 0; i < uids.size(); i++){
            UserInfo userInfo = UserManager.getInstance().getUser(uids.get(i));
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhotoUrl())){
                memberAvatars.add(userInfo.getPhotoUrl());
            }
            if (memberAvatars.size() == 4){
                break;
            }
        }
        GroupMember groupMember = new GroupMember(memberAvatars);
        // memberAvatars can be empty when no member has a photo; the view's default avatar
        // drawable is passed in with it.
        AvatarHelper.loadGroupAvatar(view.getAvatarView(),groupMember,view.getDefaultAvatar());
    }


    /**
     * Lays out one of three states: no skin, emoji-only, or top and bottom skin pieces. Each state
     * also resets visibility, margins and minimum width, because message item views may be reused.
     */
    private void setBubbleSkin(IMessageView messageView, UserExtraInfo userExtraInfo, View viewGroup) {

        // Only the bubble images are null-checked; contentContainer and both Space views are used
        // directly, so the layout must contain them.
        final ImageView bubbleTop = (ImageView) viewGroup.findViewById(R.id.ecg_chat_message_content_bubble_top);
        final ImageView bubbleBottom = (ImageView) viewGroup.findViewById(R.id.ecg_chat_message_content_bubble_bottom);
        View contentContainer = viewGroup.findViewById(R.id.ecg_chatui_chat_message_content_container);
        int skinTopMargin = ContextUtil.getAppContext().getResources().getDimensionPixelSize(R.dimen.ecg_chatui_message_content_skin_marginTop);
        Space spaceTop = (Space) viewGroup.findViewById(R.id.space_bubble_top);
        Space spaceBottom = (Space) viewGroup.findViewById(R.id.space_bubble_bottom);
        final ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) contentContainer.getLayoutParams();

        // A bubble id below 1 or missing extra info means the user has no skin, so all skin views
        // are hidden and margins cleared.
        if (userExtraInfo == null || userExtraInfo.getMessageBubbleId() < 1){
            bubbleTop.setVisibility(View.GONE);
            bubbleBottom.setVisibility(View.GONE);
            spaceTop.setVisibility(View.GONE);
            spaceBottom.setVisibility(View.GONE);
            contentParams.setMargins(0,0,0,0);
            contentContainer.setLayoutParams(contentParams);
            contentContainer.setMinimumWidth(0);
        }else {
            Resources resources = ContextUtil.getAppContext().getResources();
            // Emoji-only messages drop the skin and keep only a bottom margin, but only while
            // isSDKVersion120Enable is on.
            if (SwitchManager.get().isSDKVersion120Enable() && EmojiManager.isOnlyEmojis(messageView.getMessage().getContent())){
                int spaceBottomMargin = resources.getDimensionPixelSize(R.dimen.ecg_chat_message_only_emoji_marginBottom);
                bubbleTop.setVisibility(View.GONE);
                bubbleBottom.setVisibility(View.GONE);
                spaceTop.setVisibility(View.GONE);
                spaceBottom.setVisibility(View.GONE);
                contentContainer.setMinimumWidth(0);
                contentParams.setMargins(0,0,0,spaceBottomMargin);
                contentContainer.setLayoutParams(contentParams);
            }else {
                int skinContainerMiniWidth = resources.getDimensionPixelSize(R.dimen.ecg_chat_bubble_skin_min_width);
                // Names are built from the bubble id; id 3 gives ecgnc_chat_bubble_skin_top_3 and
                // ecgnc_chat_bubble_skin_bottom_3.
                String topDrawableName = "ecgnc_chat_bubble_skin_top_" + userExtraInfo.getMessageBubbleId();
                String bottomDrawableName = "ecgnc_chat_bubble_skin_bottom_" + userExtraInfo.getMessageBubbleId();
                Drawable drawableTop = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), topDrawableName);
                Drawable drawableBottom = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), bottomDrawableName);
                // When a drawable is not found its block is skipped, which leaves that image's
                // visibility and the container margins as they were.
                if (bubbleTop != null && drawableTop != null) {
                    bubbleTop.setVisibility(View.VISIBLE);
                    contentContainer.setMinimumWidth(skinContainerMiniWidth);
                    bubbleTop.setImageDrawable(drawableTop);
                    spaceTop.setVisibility(View.VISIBLE);
                    // The skin top margin is applied only when the top piece is shown, so the
                    // content clears it.
                    contentParams.setMargins(0,skinTopMargin,0,0);
                    contentContainer.setLayoutParams(contentParams);
                }
                if (bubbleBottom != null && drawableBottom != null) {
                    contentContainer.setMinimumWidth(skinContainerMiniWidth);
                    bubbleBottom.setVisibility(View.VISIBLE);
                    spaceBottom.setVisibility(View.VISIBLE);
                    bubbleBottom.setImageDrawable(drawableBottom);
                }
            }


        }

    }
    /**
     * Returns the suffix for background names: _left for received messages and _right for sent
     * ones.
     */
    private String getDragonPrefix(boolean isReceive){
        String dragonPrefix;
        if (isReceive) {
            dragonPrefix = "_left";
        } else {
            dragonPrefix = "_right";
        }
        return dragonPrefix;
    }
    /**
     * Sets the container background from a per-bubble drawable, falling back to the plain left or
     * right bubble when there is no id or no drawable. Id 5 on a received message looks up
     * ecgnc_background_chat_bubble_5_left.
     */
    private void setBubbleBgSkin(IMessageView messageView, UserExtraInfo userExtraInfo, View viewGroup) {
        View contentContainer = viewGroup.findViewById(R.id.ecg_chatui_chat_message_content_container);
        if (contentContainer == null) {
            return;
        }
        Resources resources = ContextUtil.getAppContext().getResources();
        if (userExtraInfo == null || userExtraInfo.getMessageBubbleId() < 1) {
            if (messageView.isReceive()) {
                contentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_left));
            } else {
                contentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_right));
            }
        } else {
            Drawable drawableBackground = null;
            String drawableBackgroundName = "ecgnc_background_chat_bubble_" + userExtraInfo.getMessageBubbleId() + getDragonPrefix(messageView.isReceive());
            if (!TextUtils.isEmpty(drawableBackgroundName)) {
                drawableBackground = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), drawableBackgroundName);
            }
            if (drawableBackground != null) {
                contentContainer.setBackground(drawableBackground);
            } else {
                if (messageView.isReceive()) {
                    contentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_left));
                } else {
                    contentContainer.setBackground(resources.getDrawable(R.drawable.ecgnc_background_chat_bubble_right));
                }
            }

        }

    }
    
    /**
     * A null user gets the default avatar, and the avatar frame is taken from the user's extra
     * info even when there is no photo URL.
     */
    private void setAvatar(AvatarView avatar, UserInfo userInfo) {
        if (userInfo == null) {
            avatar.setDefaultAvatar();
        } else {
            String avatarUrl = userInfo.getPhotoUrl();
            avatar.setDynamicAvatarFrame(userInfo.getExtra());
            if (TextUtils.isEmpty(avatarUrl)) {
                avatar.setDefaultAvatar();
            } else {
                // The default is set before loading starts, and the same default drawable is
                // handed to AvatarHelper.loadAvatar.
                avatar.setDefaultAvatar();
                AvatarHelper.loadAvatar(avatar.getAvatarView(), avatarUrl, avatar.getDefaultAvatar());
            }
        }
    }

}
