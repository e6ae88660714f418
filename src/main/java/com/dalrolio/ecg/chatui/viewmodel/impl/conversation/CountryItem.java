/*
 * Country channel row; unlike the other conversation rows shown, it overrides isCountry to answer
 * true, and otherwise behaves as the base row.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * Country channel row; the one conversation that answers isCountry.
 */
public class CountryItem extends BaseConversationItem {
    public CountryItem(IConversation conversation) {
        super(conversation);
    }

    public CountryItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public boolean isCountry() {
        return true;
    }
}
