/*
 * Orders messages by server time, oldest first, with null messages sorting before all non-null
 * ones.
 */
package com.lanvetor.util;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.Comparator;

public class MessageAscComparator implements Comparator<MessageInfo> {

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

        // Long.compareTo avoids the overflow that subtracting the two times could cause.
        return Long.valueOf(msg1.getServerTime()).compareTo(msg2.getServerTime());
    }
}
