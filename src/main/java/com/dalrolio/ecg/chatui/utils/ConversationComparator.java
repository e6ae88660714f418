/*
 * Orders conversations by the time of their last message, oldest first, and puts null
 * conversations and conversations without a last message before all others.
 */
package com.dalrolio.ecg.chatui.utils;

import com.dalrolio.ecg.chat.core.model.IConversation;

import java.util.Comparator;

public class ConversationComparator implements Comparator<IConversation> {
    @Override
    public int compare(IConversation conv1, IConversation conv2) {
        if (conv1 == null) {
            if (conv2 == null) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (conv2 == null) {
                return 1;
            }
        }
        // Two conversations that both lack a last message compare equal.
        if (conv1.getLastMessage() == null) {
            if (conv2.getLastMessage() == null) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (conv2.getLastMessage() == null) {
                return 1;
            }
        }

        Long lastTime1 = conv1.getLastMessage().getTime();
        Long lastTime2 = conv2.getLastMessage().getTime();
        // Ascending order: a last message at time 100 sorts before one at 200.
        return lastTime1.compareTo(lastTime2);
    }
}
