/*
 * Declares what a conversation screen or list row reads and calls: the typed conversation, display
 * text such as title, preview content, time and unread count, draft storage, send, resend and
 * recall actions for text, horn, emoji, voice and picture messages, pin and do-not-disturb
 * settings, and the message list as IMessageView items. It takes avatar binding from IAvatarView
 * and capability flags from IConversationCapability, and re-declares isDeleteEnable and
 * isSendEnable from a super-interface. BaseConversationItem below implements it by forwarding to a
 * wrapped IConversation.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationCapability;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;

import java.util.List;
import java.util.Map;

public interface IConversationView<T extends IConversation> extends IAvatarView, IConversationCapability {

    T getConversation();
    /**
     * get title text of the conversation
     */
    CharSequence getTitle();

    Spannable getContent();

    String getTime();

    boolean markAsRead();

    /**
     * get unread message count of the conversation
     */
    int getUnreadCount();

    IMessage getUnreadMessage();

    boolean hasUnread();

    /**
     * Is there more data of the conversation
     */
    boolean hasMoreData();
    boolean hasDraft();

    @Override
    boolean isDeleteEnable();
    boolean delete();
    boolean dividerEnable();
    /**
     * get send hint, such as "say something..."
     */
    String getSendHint();

    String getDraft();

    List<IInputContent> getDraftAtList();

    void saveDraft(String draft, List<IInputContent> atList);

    List<IFriend> getAtList();

    /**
     * send common message.
     */
    void sendMessage(String msg, MessageInfoExtra messageInfoExtra);
    void sendMessage(String msg, List<IInputContent> atList);
    void resendMessage(IMessage message);

    void sendHornMessage(String msg, boolean isAnonymous);

    void sendHornMessage(String msg, List<IInputContent> atList, boolean isAnonymous);

    void sendEmoji(Emoji emoji);

    void sendVoice(String filePath, int second);

    boolean isCountry();

    @Override
    boolean isSendEnable();

    void sendPicture(String filePath, int width, int height);

    /**
     * BaseConversationItem builds a fresh list on each call, with the avatar, name and time-tip
     * flags already set for each message.
     */
    List<IMessageView> getMessages();

    boolean isTop();

    void setTop(boolean isTop, long time);

    boolean isNoDisturb();

    void setNoDisturb(boolean isNoDisturb);

    void recallMessage(Map recallInfoMap);

}
