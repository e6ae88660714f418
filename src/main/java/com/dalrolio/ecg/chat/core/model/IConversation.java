/*
 * Defines a chat conversation: its unread state, messages, draft, sending, pinning, mute, deletion
 * and recall, plus a controller of type T. COMPARATOR orders conversations for a list.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public interface IConversation<T> extends IConversationCapability {

    /**
     * The order is: pinned conversations first, newest pin time on top; then the rest by newest
     * last-message time; conversations with no last message after those with one; null entries at
     * the end.
     */
    public Comparator<IConversation> COMPARATOR = new Comparator<IConversation>() {
        @Override
        public int compare(IConversation o1, IConversation o2) {
            if (o1 == null) {
                // A null entry sorts after any non-null one, and two nulls are equal.
                return ((o2 == null) ? 0 : 1);
            }
            if (o2 == null) {
                return -1;
            }
            if (o1.isTop()) {
                // If both conversations are pinned, only the pin time decides the order. If only
                // o1 is pinned, it goes first.
                return o2.isTop() ? compareTopMessage(o1, o2) : -1;
            }
            if (o2.isTop()) {
                return 1;
            }
            return compareLastMessage(o1, o2);
        }

        private int compareTopMessage(IConversation o1, IConversation o2) {
            // For top times 200 and 100 this returns -1, so the conversation pinned at 200 is
            // listed first. Equal times give 0, and the sort order decides ties.
            if (o1.getTopTime() > o2.getTopTime()) {
                return -1;
            } else if (o1.getTopTime() == o2.getTopTime()) {
                return 0;
            } else {
                return 1;
            }
        }

        // A conversation with no last message ranks after one that has one, so empty conversations
        // gather below active ones.
        private int compareLastMessage(IConversation o1, IConversation o2) {
            if (o1.getLastMessage() == null) {
                return (o2.getLastMessage() == null) ? 0 : 1;
            }
            if (o2.getLastMessage() == null) {
                return -1;
            }
            return compareMessageTime(o1.getLastMessage(), o2.getLastMessage());
        }

        private int compareMessageTime(IMessage o1, IMessage o2) {
            if (o1 == null) {
                return (o2 == null) ? 0 : 1;
            }
            if (o2 == null) {
                return -1;
            }
            // Larger getTime() values come first, giving newest-first order.
            if (o1.getTime() > o2.getTime()) {
                return -1;
            } else if (o1.getTime() == o2.getTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    int getUnreadCount();

    IMessage getUnreadMessage();

    boolean hasUnread();

    boolean hasMoreData();

    List<IMessage> getMessages();

    boolean hasDraft();

    String getDraft();

    /**
     * The draft keeps the text together with its at-list, which getDraft and getDraftAtList return
     * separately.
     */
    void saveDraft(String content, List<IInputContent> atList);

    List<IInputContent> getDraftAtList();

    IMessage getLastMessage();

    IMessage getEarliestAtMessage();

    boolean hasEarliestAtMessage();

    void resendMessage(IMessage message);

    List<IFriend> getAtList();

    void sendMessage(String content, List<IInputContent> atList);

    void sendMessage(String content, MessageInfoExtra extra);

    void sendHornMessage(String content, boolean useGold);

    void sendHornMessage(String content, List<IInputContent> photoList, boolean useGold);

    void sendPicture(String imagePath, int width, int height);

    void sendVoice(String audioPath, int duration);

    void sendEmoji(Emoji emoji);

    boolean markAsRead();

    boolean hasUnreadAtMessage();

    IRecipient getRecipient();

    long getTopTime();

    /**
     * The syncToServer flag chooses whether the change is also sent to the server. The time is
     * what getTopTime reports and what COMPARATOR sorts pinned entries by.
     */
    void setTop(boolean isTop, long time, boolean syncToServer);

    void setNoDisturb(boolean isNoDisturb, boolean syncToServer);

    boolean isNoDisturb();

    boolean isBlock();

    String getChannelId();

    boolean isTop();

    boolean isSingle();

    T getChannelController();

    ChannelType getChannelType();

    String getSendHint();

    boolean delete();

    void recallMessage(Map param);

}
