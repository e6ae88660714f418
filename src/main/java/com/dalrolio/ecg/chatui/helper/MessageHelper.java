/*
 * Static list helpers for chat messages. getLastMessage returns the final element, or null for a
 * null or empty list or when access throws. getAtList always returns a new empty list and does not
 * read maxSize.
 */
package com.dalrolio.ecg.chatui.helper;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IFriend;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper {

    private static final String TAG = "MessageHelper";

    public static <E> E getLastMessage(List<E> messageList) {
        try {
            if (messageList == null || messageList.isEmpty()) {
                return null;
            }
            return messageList.get(messageList.size() - 1);
        } catch (Exception e) {
            SDKLog.e(TAG, "getLastMessage err:", e);
        }
        return null;
    }

    public static List<IFriend> getAtList(int maxSize) {
        return new ArrayList<>();
    }
}
