/*
 * Exposes a conversation of type LOCAL by delegating almost every query and send operation to
 * BaseConversation, calling the private refreshConversation() first in each override. Because
 * refreshConversation() has an empty body, these overrides return exactly what the superclass
 * returns. getSystemMessages() skips the refresh call, getSystemMessageUnreadCount() always
 * reports 0 and getRecipient() builds its own recipient instead of asking the superclass. The
 * three constructors chain down to the three-argument one, which hands the channel and both flags
 * to BaseConversation.
 */
package com.cyvalia.data.model.impl.conversation;

import com.lanvetor.channel.ECKChannelController;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IInputContent;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.ui.manager.ConfigManager;

import java.util.List;

/**
 * Local Conversation
 */
public class LocalConversation extends BaseConversation {
    /**
     * Defaults needCheckAt to true and, through the two-argument constructor, needVideo to false.
     */
    public LocalConversation(ECKChannelController channel) {
        this(channel, true);
    }

    /**
     * Keeps the caller's needCheckAt and defaults needVideo to false.
     */
    public LocalConversation(ECKChannelController channel, boolean needCheckAt) {
        this(channel, needCheckAt, false);
    }

    public LocalConversation(ECKChannelController channel, boolean needCheckAt, boolean needVideo) {
        super(channel, needCheckAt, needVideo);
    }

    @Override
    public ConversationType getType() {
        refreshConversation();
        return ConversationType.LOCAL;
    }

    @Override
    public ECKChannelController getChannelController() {
        refreshConversation();
        return super.getChannelController();
    }

    @Override
    public IRecipient getRecipient() {
        // Returns a new BaseRecipient.Recipient on every call, so two calls never give the same
        // object. The value returned by ConfigManager.getGameLang() is not used and has no effect
        // on the recipient.
        refreshConversation();
        ConfigManager.getGameLang();
        return new BaseRecipient.Recipient("");
    }

    @Override
    public boolean hasUnread() {
        refreshConversation();
        return super.hasUnread();
    }

    @Override
    public int getUnreadCount() {
        refreshConversation();
        return super.getUnreadCount();
    }

    @Override
    public boolean hasMoreData() {
        refreshConversation();
        return super.hasMoreData();
    }

    @Override
    public boolean hasDraft() {
        refreshConversation();
        return super.hasDraft();
    }

    @Override
    public String getDraft() {
        refreshConversation();
        return super.getDraft();
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        refreshConversation();
        return super.getDraftAtList();
    }

    @Override
    public void saveDraft(String content, List<IInputContent> inputContentList) {
        refreshConversation();
        super.saveDraft(content, inputContentList);
    }

    @Override
    public List<IFriend> getAtList() {
        refreshConversation();
        return super.getAtList();
    }

    @Override
    public IMessage getLastMessage() {
        refreshConversation();
        return super.getLastMessage();
    }

    @Override
    public IMessage getUnreadMessage() {
        refreshConversation();
        return super.getUnreadMessage();
    }

    @Override
    public List<IMessage> getMessages() {
        refreshConversation();
        return super.getMessages();
    }

    /**
     * Unlike the other overrides, this one delegates without calling refreshConversation() first.
     */
    @Override
    public List<IMessage> getSystemMessages() {
        return super.getSystemMessages();
    }

    @Override
    public boolean markAsRead() {
        refreshConversation();
        return super.markAsRead();
    }

    @Override
    public boolean delete() {
        refreshConversation();
        return super.delete();
    }

    @Override
    public boolean isSendEnable() {
        refreshConversation();
        return super.isSendEnable();
    }

    @Override
    public String getSendHint() {
        refreshConversation();
        return super.getSendHint();
    }

    @Override
    public void sendMessage(String content) {
        refreshConversation();
        super.sendMessage(content);
    }

    @Override
    public void sendMessage(String content, List<IInputContent> inputContentList) {
        refreshConversation();
        super.sendMessage(content, inputContentList);
    }

    @Override
    public void sendHornMessage(String content, boolean isComposite) {
        refreshConversation();
        super.sendHornMessage(content, isComposite);
    }

    @Override
    public void sendHornMessage(String content, List<IInputContent> inputContentList, boolean isComposite) {
        refreshConversation();
        super.sendHornMessage(content, inputContentList, isComposite);
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        refreshConversation();
        super.sendEmoji(emoji);
    }

    /**
     * Always 0 without consulting the superclass, so a SystemConversation given this conversation
     * as a source adds nothing from it to its unread total.
     */
    @Override
    public int getSystemMessageUnreadCount() {
        return 0;
    }

    /**
     * Has an empty body, so calling it at the start of each override changes no state, and the
     * order of calls has no effect on results.
     */
    private void refreshConversation() {
    }
}
