/*
 * Orders messages by server time, newest first, by swapping the operands, while nulls still sort
 * first as in the ascending comparator.
 */
package com.lanvetor.util;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.Comparator;

public class MessageDesComparator implements Comparator<MessageInfo> {

    @Override
    public int compare(MessageInfo msg1, MessageInfo msg2) {
        if (null == msg1) {
            if (null == msg2) {
                return 0;
            } else {
                return -1;
            }
        }

        if (null == msg2) {
            return 1;
        }

        // Only the time comparison is reversed here, not the null checks above.
        return Long.valueOf(msg2.getServerTime()).compareTo(msg1.getServerTime());
    }
}
