/*
 * Describes one chat message as the UI reads it: its ids, conversation, sender and recipient,
 * type, state, time, content and error details. It also inherits translation and quick-action
 * behaviour from ITranslate and IQuickActionOperation. T is whatever underlying message object
 * getMessage hands back.
 */
package com.dalrolio.ecg.chatui.data.model;

import android.text.Spannable;

import com.dalrolio.ecg.chatui.quickaction.IQuickActionOperation;
import com.dalrolio.ecg.chatui.translate.ITranslate;

public interface IMessage<T> extends ITranslate, IQuickActionOperation {
    String getMessageId();

    String getConversationId();

    ConversationType getConversationType();

    IConversation getReceiver();

    IFriend getSender();

    Type getType();

    State getState();

    long getTime();

    boolean isReceive();

    String getContent();

    String getTitle();

    int getErrorCode();

    String getErrorDesc();

    IRecipient getRecipient();

    String getTipContent();

    boolean isEqualsMessage(IMessage message);

    String getAppExtra();

    Spannable getSpecialContent();

    boolean isSpecialMessage();

    T getMessage();

    long getBanTime();

    /**
     * Send progress for a message, read through getState.
     */
    public enum State {
        PENDING,
        SENDING,
        FAILED
    }

    /**
     * Message kinds the UI can tell apart through getType.
     */
    public enum Type {
        TEXT,
        IMAGE,
        AUDIO,
        EMOJ,
        TIP,
        SYSTEM_TIP,
        RED_PACKAGE,
        MEMBER_ATTRIBUTE,
        DRAGON_MATE,
        DRAFT,
        SHARE;
    }
}
