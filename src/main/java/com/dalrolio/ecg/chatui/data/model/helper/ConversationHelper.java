/*
 * Sorts conversations in place so that the most recent last message comes first. A comparator
 * orders them by each conversation's last message time, and null conversations or conversations
 * without a last message go to the end.
 */
package com.dalrolio.ecg.chatui.data.model.helper;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationHelper {

    /**
     * conversation sort by time
     * @param list
     */
    public static void sort(List<IConversation> list) {
        // A null or empty list is left alone, so callers need no check of their own.
        if (null == list || list.isEmpty()) {
            return;
        }

        Collections.sort(list, new ConversationComparator());
    }


    /**
     * Orders newest first. Null conversations sort after non-null ones, and conversations without
     * a last message sort after those that have one. Equal cases return 0, and Collections.sort is
     * stable, so ties keep the caller's order.
     */
    static class ConversationComparator implements Comparator<IConversation> {
        @Override
        public int compare(IConversation o1, IConversation o2) {
            if (null == o1) {
                if (null == o2) {
                    return 0;
                } else {
                    return 1;
                }
            }

            if (null == o2) {
                return -1;
            }

            if (null == o1.getLastMessage()) {
                if (null == o2.getLastMessage()) {
                    return 0;
                } else {
                    return 1;
                }
            }

            if (null == o2.getLastMessage()) {
                return -1;
            }
            // Both last messages are non-null by this point. The message overload still checks for
            // null on its own.
            return compare(o1.getLastMessage(), o2.getLastMessage());
        }

        private int compare(IMessage left, IMessage right) {
            if (null == left) {
                if (null == right) {
                    return 0;
                } else {
                    return 1;
                }
            }

            if (null == right) {
                return -1;
            }

            // The order is reversed on purpose. For times 200 and 100, this returns -1, so the
            // conversation with time 200 sorts ahead.
            if (left.getTime() > right.getTime()) {
                return -1;
            } else if (left.getTime() == right.getTime()) {
                return 0;
            }
            return 1;
        }
    }
}
