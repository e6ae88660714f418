/*
 * Row for group-like conversations; it adds no behaviour of its own, and both constructors pass
 * the conversation and divider flag straight to the base row.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * Group-like conversation row (group, local, global and alliance-management chats).
 */
public class GroupConversationItem extends BaseConversationItem {
    public GroupConversationItem(IConversation conversation) {
        super(conversation);
    }

    public GroupConversationItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
