package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.text.Spannable;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;
import java.util.Map;

/**
 * One list entry standing for a group of conversations. Only the avatar icon and the summed unread
 * count carry data. There is no single conversation, so getConversation, getMessages, getAtList,
 * getTime, getSendHint and the draft getters return null, and every send, save, pin and mute call
 * does nothing.
 */
public class BlockConversationItem implements IConversationView {
    private final String TAG = "BlockConversationItem";
    private final List<IConversation> conversations;

    private boolean dividerEnable;

    public BlockConversationItem(List<IConversation> conversations) {
        this.conversations = conversations;
    }

    public BlockConversationItem(List<IConversation> conversations, boolean dividerEnable) {
        this.conversations = conversations;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IConversation getConversation() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return LanguageManager.getLangKey("");
    }

    @Override
    public Spannable getContent() {
        return null;
    }

    @Override
    public String getTime() {
        return null;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        // Always shows a fixed drawable icon; a null view is ignored.
        if (avatarView != null) {
            avatarView.setIconResource(R.drawable.ecgf_icon_block_message_box);
        }
    }

    @Override
    public boolean markAsRead() {
        // Nothing is marked read; the grouped conversations are left as they are.
        return false;
    }

    @Override
    public int getUnreadCount() {
        // A null or empty list counts as zero. For example, conversations with 2, 0 and 5 unread
        // give 7.
        if(conversations == null || conversations.isEmpty()) return 0;
        int unreadCount = 0;
        for (IConversation conversation: conversations) {
            unreadCount += conversation.getUnreadCount();
        }

        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "unreadCount：" + unreadCount);
        }
        return unreadCount;
    }

    @Override
    public IMessage getUnreadMessage() {
        return null;
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public boolean hasDraft() {
        return false;
    }

    /**
     * The grouped entry can't be deleted, and it reports false for horn, emoji, voice, image, top
     * and send.
     */
    @Override
    public boolean isDeleteEnable() {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean dividerEnable() {
        return false;
    }

    @Override
    public String getSendHint() {
        return null;
    }

    @Override
    public String getDraft() {
        return null;
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        return null;
    }

    @Override
    public void saveDraft(String draft, List atList) {

    }

    @Override
    public List<IFriend> getAtList() {
        return null;
    }

    @Override
    public void sendMessage(String msg, MessageInfoExtra messageInfoExtra) {
    }
    
    @Override
    public void recallMessage(Map recallInfoMap) {
    }

    @Override
    public void sendMessage(String msg, List atList) {

    }

    @Override
    public void resendMessage(IMessage message) {

    }

    @Override
    public boolean isHornEnable() {
        return false;
    }

    @Override
    public void sendHornMessage(String msg, boolean isAnonymous) {

    }

    @Override
    public void sendHornMessage(String msg, List atList, boolean isAnonymous) {

    }

    @Override
    public boolean isEmojiEnable() {
        return false;
    }

    @Override
    public void sendEmoji(Emoji emoji) {

    }

    @Override
    public boolean isVoiceEnable() {
        return false;
    }

    @Override
    public void sendVoice(String filePath, int second) {

    }

    @Override
    public boolean isSendImageEnable() {
        return false;
    }

    @Override
    public boolean isCountry() {
        return false;
    }

    @Override
    public void sendPicture(String filePath, int widthPixels, int heightPixels) {

    }

    @Override
    public List<IMessageView> getMessages() {
        return null;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    @Override
    public void setTop(boolean isTop, long time) {

    }

    @Override
    public boolean isNoDisturb() {
        return false;
    }

    @Override
    public void setNoDisturb(boolean isNoDisturb) {

    }

    @Override
    public boolean isSendEnable() {
        return false;
    }

    @Override
    public void showPlayer() {

    }
}
