package com.lanvetor.util;

import com.lanvetor.channel.ECKMessageInfo;

import java.util.Comparator;

public class MessageAscComparator implements Comparator<ECKMessageInfo> {

    /**
     * Nulls sort first, then messages by serverTime from oldest to newest.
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

        return Long.valueOf(msg1.serverTime).compareTo(msg2.serverTime);
    }
}
