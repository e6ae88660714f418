/*
 * Small helpers for messages and conversations. They detect messages sent by the logged-in user,
 * sort conversation lists in place with ConversationComparator, and compare UI messages with null
 * handling, using ECKMessageInfo.isSameMessage when both payloads are SDK messages.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKMessageInfo;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.utils.ConversationComparator;

import java.util.Collections;
import java.util.List;

public class MessageHelper {
    public static boolean isSelfMessage(ECKMessageInfo message) {
        // A message with no sender id never counts as the user's own, and neither does any message
        // while no user is logged in.
        if (message == null || TextUtils.isEmpty(message.sendUserId)) {
            return false;
        }
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        return message.sendUserId.equals(currentUser.getUserId());
    }

    /**
     * 删除会话
     */
    public static boolean deleteConversation(ECKChannelController channelController) {
        return false;
    }

    /**
     * 获取喇叭权限
     */
    public static boolean isHornEnable(ConversationType conversationType){
        return false;
    }

    public static void sort(List<IConversation> list) {
        // Null and empty lists are left as they are; otherwise the given list is reordered in
        // place.
        if (null == list || list.isEmpty()) {
            return;
        }
        Collections.sort(list, new ConversationComparator());
    }

    /**
     * 比较两个消息是否相等
     */
    public static boolean isEqualMessage(IMessage o1, IMessage o2) {
        // Two nulls are equal and one null is not. The non-short-circuit operators are harmless
        // here because isNull has no side effects.
        if (isNull(o1) | isNull(o2)) {
            return isNull(o1) & isNull(o2);
        }
        Object object1 = o1.getMessage();
        Object object2 = o2.getMessage();
        if (isNull(object1) | isNull(object2)) {
            return isNull(object1) & isNull(object2);
        }
        // isSameMessage is used only when both payloads are ECKMessageInfo. Otherwise the first
        // payload's equals decides, for example an ECKMessageInfo compared with a String.
        if (isECKMessageInfo(object1) & isECKMessageInfo(object2)) {
            return isEqualMessage((ECKMessageInfo) object1, (ECKMessageInfo) object2);
        } else {
            return object1.equals(object2);
        }
    }

    /**
     * 比较两个ECKMessageInfo是否相等
     */
    private static boolean isEqualMessage(ECKMessageInfo o1, ECKMessageInfo o2) {
        if (isNull(o1) | isNull(o2)) {
            return isNull(o1) & isNull(o2);
        }
        return o1.isSameMessage(o2);
    }

    private static boolean isECKMessageInfo(Object o1) {
        return o1 != null && o1 instanceof ECKMessageInfo;
    }

    private static boolean isNull(Object o1) {
        return o1 == null;
    }
}
