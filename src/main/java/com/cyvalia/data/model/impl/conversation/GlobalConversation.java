/*
 * Describes the global chat conversation. Its type is fixed at GLOBAL, its recipient name comes
 * from a language-key lookup, and its system-message unread count is 0. Most other overrides call
 * refreshConversation first and then pass the same arguments and the result straight through to
 * the base class, so the base class decides their behaviour. getSystemMessages is a pass-through
 * that skips the refreshConversation call. The constructors chain, with hasMoreData defaulting to
 * true and hasAtMessage to false.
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
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

public class GlobalConversation extends BaseConversation {

    public GlobalConversation(ECKChannelController channelController) {
        this(channelController, true);
    }

    public GlobalConversation(ECKChannelController channelController, boolean hasMoreData) {
        this(channelController, hasMoreData, false);
    }

    public GlobalConversation(ECKChannelController channelController, boolean hasMoreData, boolean hasAtMessage) {
        super(channelController, hasMoreData, hasAtMessage);
    }

    private void refreshConversation() {
    }

    /**
     * GLOBAL is returned whatever type the wrapped channel itself reports.
     */
    @Override
    public ConversationType getType() {
        refreshConversation();
        return ConversationType.GLOBAL;
    }

    @Override
    public ECKChannelController getChannelController() {
        refreshConversation();
        return super.getChannelController();
    }

    /**
     * The recipient is a plain Recipient named by the localized text for this language key, not by
     * any channel field. A new object is built on each call.
     */
    @Override
    public IRecipient getRecipient() {
        refreshConversation();
        return new BaseRecipient.Recipient(LanguageManager.getLangKey("132281"));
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

    /**
     * Global chat reports no system-message unreads: 0 is returned without reading the channel or
     * calling the base class.
     */
    @Override
    public int getSystemMessageUnreadCount() {
        return 0;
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
    public void saveDraft(String text, List<IInputContent> atFriendList) {
        refreshConversation();
        super.saveDraft(text, atFriendList);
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
     * Unlike the overrides around it, this pass-through does not call refreshConversation before
     * delegating.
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

    /**
     * Both sendMessage overloads forward to the matching base overload unchanged, so the at-list
     * form keeps its mentions.
     */
    @Override
    public void sendMessage(String content) {
        refreshConversation();
        super.sendMessage(content);
    }

    @Override
    public void sendMessage(String content, List<IInputContent> atFriendList) {
        refreshConversation();
        super.sendMessage(content, atFriendList);
    }

    /**
     * Both horn overloads forward the content and their boolean flag unchanged; what the flag
     * controls is left to the base class.
     */
    @Override
    public void sendHornMessage(String content, boolean senOther) {
        refreshConversation();
        super.sendHornMessage(content, senOther);
    }

    @Override
    public void sendHornMessage(String content, List<IInputContent> atFriendList, boolean isSystem) {
        refreshConversation();
        super.sendHornMessage(content, atFriendList, isSystem);
    }

    /**
     * The emoji is handed to the base class as is.
     */
    @Override
    public void sendEmoji(Emoji emoji) {
        refreshConversation();
        super.sendEmoji(emoji);
    }
}
