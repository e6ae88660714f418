/*
 * Static argument checks that the DB API implementations call before reaching DBManager. Each
 * check returns without throwing or changing anything, with one exception: the two-argument
 * checkMessage dereferences its arguments.
 */
package com.lanvetor.db.api.impl;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.List;

/**
 * Argument checks; invalid arguments are not rejected here.
 */
public class ApiCheck {

    /**
     * Returns normally whatever the channel is, so a null channel is not caught here and callers
     * fail later when they dereference it.
     */
    public static void checkChannel(ChannelInfo channel) {
        if (channel != null && !TextUtils.isEmpty(channel.getChannelId())) {
            return;
        }
    }

    public static void checkMessage(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }
    }

    public static void checkMessage(ChannelInfo channel, MessageInfo messageInfo) {
        checkChannel(channel);
        checkMessage(messageInfo);
        // This comparison throws NullPointerException when channel, its channel id, or messageInfo
        // is null, and callers catch it and report false. Differing ids simply return.
        if (!channel.getChannelId().equals(messageInfo.getChannelId())) {
            return;
        }
    }

    public static void checkMessages(MessageInfo[] messageInfos) {
        if (messageInfos != null && messageInfos.length != 0) {
            return;
        }
    }

    public static void checkMessages(List<MessageInfo> messages) {
        if (messages != null && !messages.isEmpty()) {
            return;
        }
    }

    public static void checkUser(UserInfo userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
    }

    public static void checkString(String str){
        if (TextUtils.isEmpty(str)){
            return;
        }
    }
}
