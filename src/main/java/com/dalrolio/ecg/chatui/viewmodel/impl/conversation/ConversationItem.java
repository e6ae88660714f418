/*
 * Concrete conversation item that adds no behaviour of its own and only passes the conversation,
 * and optionally the isLeft flag, to BaseConversationItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

public class ConversationItem extends BaseConversationItem {
    public ConversationItem(IConversation conversation) {
        super(conversation);
    }

    public ConversationItem(IConversation conversation, boolean isLeft) {
        super(conversation, isLeft);
    }
}
