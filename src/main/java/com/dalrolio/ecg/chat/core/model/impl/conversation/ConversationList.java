/*
 * Holds the conversations it is given and totals their unread counts. getConversions returns that
 * same list object.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;

import java.util.List;

public class ConversationList implements IConversationList {
    private final String TAG = "ConversationList";
    private List<IConversation> conversations;

    public ConversationList(List<IConversation> conversations) {
        this.conversations = conversations;
    }

    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        // A null or empty list counts as 0 unread. Otherwise each conversation's count is summed,
        // so 2, 0 and 5 give 7, and the total is logged before it is returned.
        if (conversations == null || conversations.isEmpty()) {
            return 0;
        }
        int unreadCount = 0;
        for (IConversation conversation : conversations) {
            unreadCount = unreadCount + conversation.getUnreadCount();
        }
        SDKLog.d(TAG, "unreadCount：" + unreadCount);
        return unreadCount;
    }

    @Override
    public List<IConversation> getConversions() {
        return conversations;
    }
}
