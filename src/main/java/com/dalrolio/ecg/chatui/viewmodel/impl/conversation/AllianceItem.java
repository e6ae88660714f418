/*
 * Conversation row for the alliance channel; it adds nothing to the base row, and both
 * constructors forward to it unchanged.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * Alliance channel row.
 */
public class AllianceItem extends BaseConversationItem {
    public AllianceItem(IConversation conversation) {
        super(conversation);
    }

    public AllianceItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
