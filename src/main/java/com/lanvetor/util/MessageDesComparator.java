package com.lanvetor.util;

import com.lanvetor.channel.ECKMessageInfo;

import java.util.Comparator;

public class MessageDesComparator implements Comparator<ECKMessageInfo> {

    /**
     * Nulls still sort first; non-null messages go from newest serverTime to oldest.
     */
    @Override
    public int compare(ECKMessageInfo msg1, ECKMessageInfo msg2) {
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

        return Long.valueOf(msg2.serverTime).compareTo(msg1.serverTime);
    }
}
