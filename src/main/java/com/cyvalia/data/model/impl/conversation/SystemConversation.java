/*
 * Merges two system-message sources, a country one and an alliance one, into a single read-only
 * conversation of type SYSTEM. Unread and paging queries ask each non-null source. getMessages()
 * pulls each source's getSystemMessages(), joins the two lists and sorts the result with
 * MessageComparator. markAsRead() and delete() are forwarded to both sources, while every send,
 * draft and recipient method either does nothing or returns false, 0 or null.
 */
package com.cyvalia.data.model.impl.conversation;

import com.lanvetor.channel.ECKChannelController;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IInputContent;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.utils.MessageComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemConversation implements IConversation {

    private IConversation<ECKChannelController> countrySys;
    private IConversation<ECKChannelController> allianceSys;

    /**
     * Either argument may be null. Every method that reads these fields checks for null first and
     * treats a missing source as empty.
     */
    public SystemConversation(IConversation countrySys, IConversation allianceSys) {
        this.countrySys = countrySys;
        this.allianceSys = allianceSys;
    }

    @Override
    public ConversationType getType() {
        return ConversationType.SYSTEM;
    }

    @Override
    public boolean isBlock() {
        return false;
    }

    @Override
    public boolean isVoiceEnable() {
        return false;
    }

    @Override
    public boolean isEmojiEnable() {
        return false;
    }

    @Override
    public boolean isHornEnable() {
        return false;
    }

    @Override
    public String getSendHint() {
        return null;
    }

    @Override
    public boolean isCountry() {
        return false;
    }

    @Override
    public boolean isAlliance() {
        return false;
    }

    @Override
    public boolean isSingle() {
        return false;
    }

    /**
     * Asks each source's hasUnread(), while getUnreadCount() sums getSystemMessageUnreadCount().
     * The two answers therefore come from different methods and need not agree.
     */
    @Override
    public boolean hasUnread() {
        return (countrySys != null && countrySys.hasUnread())
                || (allianceSys != null && allianceSys.hasUnread());
    }

    @Override
    public boolean hasUnreadAtMessage() {
        return false;
    }

    @Override
    public long getLastReadMessageTime() {
        return 0;
    }

    /**
     * Sums only the system-message unread counts of the sources. For example, country 3 and
     * alliance 0 give 3, and two null sources give 0.
     */
    @Override
    public int getUnreadCount() {
        int conversationUnRead = 0;

        if (countrySys != null) {
            conversationUnRead += countrySys.getSystemMessageUnreadCount();
        }

        if (allianceSys != null) {
            conversationUnRead += allianceSys.getSystemMessageUnreadCount();
        }

        return conversationUnRead;
    }

    @Override
    public boolean hasMoreData() {
        return (countrySys != null && countrySys.hasMoreData())
                || (allianceSys != null && allianceSys.hasMoreData());
    }

    /**
     * A fixed id, so every instance of this class has the same identity wherever ids are compared.
     */
    @Override
    public String getId() {
        return "system_conversation_id";
    }

    @Override
    public IRecipient getRecipient() {
        return null;
    }

    @Override
    public boolean hasDraft() {
        return false;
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
    public void saveDraft(String content, List list) {

    }

    @Override
    public boolean deleteEnable() {
        return false;
    }

    @Override
    public List<IFriend> getAtList() {
        return null;
    }

    @Override
    public IMessage getLastMessage() {
        return null;
    }

    @Override
    public IMessage getUnreadMessage() {
        return null;
    }

    /**
     * A null source contributes an empty list. Both lists are copied into a new list sized to
     * their total before sorting, so the sort never reorders a source's own list. The resulting
     * order is whatever MessageComparator defines.
     */
    @Override
    public List<IMessage> getMessages() {

        List<IMessage> countryMessages;
        List<IMessage> allianceMessages;

        if (countrySys == null) {
            countryMessages = new ArrayList<>();
        } else {
            countryMessages = countrySys.getSystemMessages();
        }

        if (allianceSys == null) {
            allianceMessages = new ArrayList<>();
        } else {
            allianceMessages = allianceSys.getSystemMessages();
        }

        List<IMessage> messages = new ArrayList<>(countryMessages.size() + allianceMessages.size());
        messages.addAll(countryMessages);
        messages.addAll(allianceMessages);

        Collections.sort(messages, new MessageComparator());
        return messages;
    }

    /**
     * Returns a new empty list, so a SystemConversation used as a source of another one adds no
     * messages.
     */
    @Override
    public List<IMessage> getSystemMessages() {
        return new ArrayList<>();
    }

    /**
     * Uses &= rather than &&, so the second source is still marked even when the first fails. The
     * result is true only if every non-null source returned true, and it is true when both sources
     * are null. Example: country true and alliance false give false, after both calls have run.
     */
    @Override
    public boolean markAsRead() {
        boolean marked = true;
        if (countrySys != null) {
            marked &= countrySys.markAsRead();
        }

        if (allianceSys != null) {
            marked &= allianceSys.markAsRead();
        }
        return marked;
    }

    /**
     * Follows the same pattern as markAsRead(): each non-null source is asked to delete, and any
     * false makes the result false.
     */
    @Override
    public boolean delete() {
        boolean deleted = true;

        if (countrySys != null) {
            deleted &= countrySys.delete();
        }
        if (allianceSys != null) {
            deleted &= allianceSys.delete();
        }
        return deleted;
    }

    @Override
    public boolean isSendEnable() {
        return false;
    }

    @Override
    public int getSystemMessageUnreadCount() {
        return 0;
    }

    @Override
    public void sendMessage(String content) {
    }

    @Override
    public void sendMessage(String content, List list) {
    }

    @Override
    public void sendHornMessage(String content, boolean isComposite) {
    }

    @Override
    public void sendHornMessage(String content, List list, boolean isComposite) {
    }

    @Override
    public void sendEmoji(Emoji emoji) {

    }

    @Override
    public void sendVoice(String path, int durations) {
    }

    /**
     * Returns null because the merged conversation has no channel of its own.
     */
    @Override
    public Object getChannelController() {
        return null;
    }
}
