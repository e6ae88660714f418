/*
 * Conversation row for the battle channel; it adds nothing to the base row, and both constructors
 * forward to it unchanged.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * Battle channel row.
 */
public class BattleItem extends BaseConversationItem {
    public BattleItem(IConversation conversation) {
        super(conversation);
    }

    public BattleItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
